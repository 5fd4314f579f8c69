// Stand-in for the Baidu Map SDK's SuggestionSearch (not served by any registry)
package com.baidu.mapapi.search.sug;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Looks the keyword up, within the given city, through Android's Geocoder. A place's uid is its coordinates, which
 * PoiSearch reads back.
 */
public class SuggestionSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetSuggestionResultListener listener;

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void setOnGetSuggestionResultListener(OnGetSuggestionResultListener listener) {
        this.listener = listener;
    }

    public boolean requestSuggestion(SuggestionSearchOption option) {
        if (option == null || option.keyword == null || option.keyword.isEmpty()) {
            return false;
        }
        // The city is only put in front of the query text here, whereas the SDK takes it as a
        // separate limit on the search region.
        String query = (option.city != null && !option.city.isEmpty() ? option.city + " " : "") + option.keyword;
        new Thread(() -> {
            SuggestionResult result = lookUp(query);
            handler.post(() -> {
                if (listener != null) {
                    listener.onGetSuggestionResult(result);
                }
            });
        }).start();
        return true;
    }

    public void destroy() {
        listener = null;
    }

    private static SuggestionResult lookUp(String query) {
        SuggestionResult result = new SuggestionResult();
        List<Address> found = null;
        Context context = SDKInitializer.getContext();
        try {
            if (context != null && Geocoder.isPresent()) {
                found = new Geocoder(context, Locale.getDefault()).getFromLocationName(query, 10);
            }
        } catch (Exception ignored) {
            // No geocoding service: nothing is found.
        }
        if (found == null || found.isEmpty()) {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
            return result;
        }
        result.suggestions = new ArrayList<>();
        for (Address a : found) {
            SuggestionResult.SuggestionInfo info = new SuggestionResult.SuggestionInfo();
            info.key = a.getFeatureName() != null ? a.getFeatureName() : (a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null);
            info.city = a.getLocality();
            info.district = a.getSubLocality();
            if (a.hasLatitude() && a.hasLongitude()) {
                info.pt = new LatLng(a.getLatitude(), a.getLongitude());
                info.uid = a.getLatitude() + "," + a.getLongitude();
            }
            result.suggestions.add(info);
        }
        return result;
    }
}

// Stand-in for the Baidu Map SDK's PoiSearch (not served by any registry)
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * A detail search finds the place whose uid, as SuggestionSearch makes it, holds valid coordinates.
 */
public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchPoiDetail(PoiDetailSearchOption option) {
        if (option == null || option.uid == null) {
            return false;
        }
        PoiDetailSearchResult result = new PoiDetailSearchResult();
        // Unlike the SDK, which asks Baidu's service for details, this only checks that the uid
        // reads as "lat,lng" and returns no details.
        result.error = isPoint(option.uid) ? SearchResult.ERRORNO.NO_ERROR : SearchResult.ERRORNO.RESULT_NOT_FOUND;
        handler.post(() -> {
            if (listener != null) {
                listener.onGetPoiDetailResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }

    private static boolean isPoint(String uid) {
        String[] parts = uid.split(",");
        try {
            return parts.length == 2 && Math.abs(Double.parseDouble(parts[0])) <= 90 && Math.abs(Double.parseDouble(parts[1])) <= 180;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}

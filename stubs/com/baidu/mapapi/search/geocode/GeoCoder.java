// Stand-in for the Baidu Map SDK's GeoCoder (not served by any registry)
package com.baidu.mapapi.search.geocode;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Reverse geocoding through Android's Geocoder, falling back to the point's coordinates as its address text.
 */
public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        if (option == null || option.location == null) {
            return false;
        }
        LatLng point = option.location;
        // Looks the point up with Android's Geocoder on a background thread and posts the result
        // to the main thread. The Baidu SDK instead asks Baidu's own search service. With no
        // geocoder or no match, address holds the point's coordinates to six decimals and street
        // is empty.
        new Thread(() -> {
            ReverseGeoCodeResult result = lookUp(point);
            handler.post(() -> {
                if (listener != null) {
                    listener.onGetReverseGeoCodeResult(result);
                }
            });
        }).start();
        return true;
    }

    public void destroy() {
        listener = null;
    }

    private static ReverseGeoCodeResult lookUp(LatLng point) {
        ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        result.location = point;
        result.addressDetail = new ReverseGeoCodeResult.AddressComponent();
        result.address = String.format(Locale.US, "%.6f, %.6f", point.latitude, point.longitude);
        result.poiList = new ArrayList<>();
        List<Address> found = null;
        Context context = SDKInitializer.getContext();
        try {
            if (context != null && Geocoder.isPresent()) {
                found = new Geocoder(context, Locale.getDefault()).getFromLocation(point.latitude, point.longitude, 10);
            }
        } catch (Exception ignored) {
            // No geocoding service: the coordinates stay the address.
        }
        if (found == null || found.isEmpty()) {
            result.addressDetail.street = "";
            return result;
        }
        Address first = found.get(0);
        result.addressDetail.province = first.getAdminArea();
        result.addressDetail.city = first.getLocality() != null ? first.getLocality() : first.getSubAdminArea();
        result.addressDetail.street = first.getThoroughfare() != null ? first.getThoroughfare() : "";
        if (first.getMaxAddressLineIndex() >= 0) {
            result.address = first.getAddressLine(0);
        }
        for (Address a : found.subList(1, found.size())) {
            PoiInfo poi = new PoiInfo();
            poi.address = a.getMaxAddressLineIndex() >= 0 ? a.getAddressLine(0) : null;
            poi.name = a.getFeatureName() != null ? a.getFeatureName() : poi.address;
            poi.province = a.getAdminArea();
            poi.city = a.getLocality();
            poi.location = a.hasLatitude() && a.hasLongitude() ? new LatLng(a.getLatitude(), a.getLongitude()) : point;
            result.poiList.add(poi);
        }
        return result;
    }
}

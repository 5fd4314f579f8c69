// Stand-in for the Baidu Map SDK's BaiduMap (not served by any registry)
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the status, overlays and user location it is given and reports status changes to its listener; it draws no
 * tiles.
 */
public class BaiduMap {
    private static final int REASON_GESTURE = 1;
    private static final int REASON_DEVELOPER = 3;

    private final View surface;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    final List<Overlay> overlays = new ArrayList<>();
    private OnMapStatusChangeListener listener;
    private MapStatus status = new MapStatus(new LatLng(0, 0), 12f, null);
    private boolean myLocationEnabled;
    private MyLocationData myLocationData;

    BaiduMap(View surface) {
        this.surface = surface;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.listener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setMapStatus(MapStatusUpdate update) {
        change(resolve(update), 0, REASON_DEVELOPER);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        animateMapStatus(update, 300);
    }

    /**
     * The status jumps to its end at once and onMapStatusChange is called only once; the SDK steps
     * through intermediate statuses while it animates.
     */
    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        change(resolve(update), durationMs, REASON_DEVELOPER);
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    /**
     * Only stored: no position marker is drawn, unlike the SDK, which shows the user's position
     * when my-location is enabled.
     */
    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    /**
     * The overlay is only kept in the list and never drawn, whereas the SDK renders it on the map.
     */
    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = new Overlay(options);
        overlays.add(overlay);
        return overlay;
    }

    MapStatus status() {
        return status;
    }

    /** Moves the centre by a drag of dx, dy pixels on the map view. */
    void panBy(float dx, float dy) {
        double lngPerPx = 360.0 / (256 * Math.pow(2, status.zoom));
        double latPerPx = lngPerPx * Math.cos(Math.toRadians(status.target.latitude));
        LatLng target = new LatLng(clampLat(status.target.latitude + dy * latPerPx), status.target.longitude - dx * lngPerPx);
        change(new MapStatus(target, status.zoom, null), 0, REASON_GESTURE);
    }

    void zoomBy(float delta) {
        change(new MapStatus(status.target, clampZoom(status.zoom + delta), null), 0, REASON_GESTURE);
    }

    void destroy() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
        overlays.clear();
    }

    private MapStatus resolve(MapStatusUpdate update) {
        if (update.bounds != null) {
            LatLngBounds b = update.bounds;
            LatLng center = b.getCenter();
            float zoom = status.zoom;
            double lngSpan = b.northeast.longitude - b.southwest.longitude;
            double latSpan = (b.northeast.latitude - b.southwest.latitude) / Math.cos(Math.toRadians(center.latitude));
            double span = Math.max(lngSpan / Math.max(1, surface.getWidth()), latSpan / Math.max(1, surface.getHeight()));
            if (span > 0 && surface.getWidth() > 0 && surface.getHeight() > 0) {
                zoom = clampZoom((float) (Math.log(360.0 / (256 * span)) / Math.log(2)));
            }
            return new MapStatus(center, zoom, b);
        }
        MapStatus s = update.status;
        return new MapStatus(s.target != null ? s.target : status.target,
                Float.isNaN(s.zoom) ? status.zoom : clampZoom(s.zoom), null);
    }

    private void change(MapStatus next, int durationMs, int reason) {
        status = next;
        OnMapStatusChangeListener l = listener;
        if (l != null) {
            l.onMapStatusChangeStart(next);
            l.onMapStatusChangeStart(next, reason);
            l.onMapStatusChange(next);
        }
        handler.postDelayed(() -> {
            // Only the latest change reports its end, as when a newer move cuts an animation short.
            if (listener != null && status == next) {
                listener.onMapStatusChangeFinish(next);
            }
        }, Math.max(0, durationMs));
        surface.invalidate();
    }

    private static double clampLat(double lat) {
        return Math.max(-85, Math.min(85, lat));
    }

    private static float clampZoom(float zoom) {
        return Math.max(3f, Math.min(21f, zoom));
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChangeStart(MapStatus status, int reason);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }
}

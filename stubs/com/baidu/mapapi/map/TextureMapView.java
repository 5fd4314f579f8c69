// Stand-in for the Baidu Map SDK's TextureMapView (not served by any registry)
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

/**
 * A plain view holding a BaiduMap that can be panned by dragging; child 0 is the map surface, child 1 the zoom
 * controls.
 */
public class TextureMapView extends FrameLayout {
    private final BaiduMap map;
    private final ZoomControls zoomControls;
    private float lastX;
    private float lastY;

    public TextureMapView(Context context) {
        this(context, null);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        View surface = new View(context);
        surface.setBackgroundColor(Color.rgb(0xE8, 0xEE, 0xE4));
        map = new BaiduMap(surface);
        surface.setOnTouchListener((v, event) -> onSurfaceTouch(event));
        addView(surface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        zoomControls = new ZoomControls(context);
        zoomControls.setOnZoomInClickListener(v -> map.zoomBy(1));
        zoomControls.setOnZoomOutClickListener(v -> map.zoomBy(-1));
        addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
    }

    public BaiduMap getMap() {
        return map;
    }

    /** No scale bar is drawn, so there is nothing to show or hide. */
    public void showScaleControl(boolean show) {
    }

    public void showZoomControls(boolean show) {
        zoomControls.setVisibility(show ? VISIBLE : GONE);
    }

    /**
     * Empty, as nothing is rendered here; the SDK view resumes its map rendering in this call.
     */
    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        map.destroy();
    }

    /**
     * Only one-finger panning is handled; the pinch zoom, rotation and double-tap zoom that the
     * SDK's map view supports do nothing here.
     */
    private boolean onSurfaceTouch(MotionEvent event) {
        if (!map.getUiSettings().scroll) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                lastX = event.getX();
                lastY = event.getY();
                if (dx != 0 || dy != 0) {
                    map.panBy(dx, dy);
                }
                return true;
            default:
                return false;
        }
    }
}

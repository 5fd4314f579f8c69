// Stand-in for shizhefei LargeImageView (not served by any registry).
package com.shizhefei.view.largeimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.shizhefei.view.largeimage.factory.BitmapDecoderFactory;

import java.io.IOException;

/**
 * Shows a possibly very tall image at the view's width, decoded at the largest size that is at most twice the
 * view's width and no more than 4096 pixels on a side, and scrolls it vertically by dragging.
 */
public class LargeImageView extends View {
    private static final int MAX_SIDE = 4096;
    private final RectF shown = new RectF();
    private BitmapDecoderFactory factory;
    private Bitmap bitmap;
    private CriticalScaleValueHook criticalScaleValueHook;
    private float lastY;

    public LargeImageView(Context context) {
        this(context, null);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCriticalScaleValueHook(CriticalScaleValueHook hook) {
        criticalScaleValueHook = hook;
    }

    public void setImage(BitmapDecoderFactory factory) {
        this.factory = factory;
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        scrollTo(0, 0);
        decode();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (bitmap == null && factory != null) {
            decode();
        }
    }

    private void decode() {
        if (factory == null || getWidth() == 0) {
            return;
        }
        try {
            int[] size = factory.getImageInfo();
            int sample = 1;
            while (size[0] / sample > 2 * getWidth() || Math.max(size[0], size[1]) / sample > MAX_SIDE) {
                sample *= 2;
            }
            bitmap = factory.decode(sample);
        } catch (IOException e) {
            bitmap = null;
        }
    }

    private int contentHeight() {
        return bitmap == null ? 0 : Math.round((float) bitmap.getHeight() * getWidth() / bitmap.getWidth());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        int height = contentHeight();
        float top = height < getHeight() ? (getHeight() - height) / 2f : 0;
        shown.set(0, top, getWidth(), top + height);
        canvas.drawBitmap(bitmap, null, shown, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                int max = Math.max(0, contentHeight() - getHeight());
                int y = Math.max(0, Math.min(max, Math.round(getScrollY() + lastY - event.getY())));
                scrollTo(0, y);
                lastY = event.getY();
                break;
            default:
                break;
        }
        // Taps still reach the click listener.
        super.onTouchEvent(event);
        return true;
    }

    /** Lets the app choose the scales between which the image may be zoomed; this stand-in does not zoom. */
    public interface CriticalScaleValueHook {
    }
}

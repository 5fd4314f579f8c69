// Stand-in for Android-Image-Cropper's CropImageView (not served by any registry)
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a bitmap with a crop frame that can be dragged, and resized from its lower-right corner, keeping the aspect
 * ratio when it is fixed.
 */
public class CropImageView extends View {
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();
    private final RectF crop = new RectF();
    private final RectF shown = new RectF();
    private Bitmap bitmap;
    private CropImageOptions options = new CropImageOptions();
    private float scale = 1f;
    private float lastX;
    private float lastY;
    private boolean resizing;

    public CropImageView(Context context) {
        super(context);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        shadePaint.setColor(0x99000000);
    }

    void setOptions(CropImageOptions options) {
        this.options = options;
        resetCrop();
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetCrop();
    }

    /** The part of the bitmap inside the crop frame. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int left = Math.round(crop.left);
        int top = Math.round(crop.top);
        int width = Math.max(1, Math.min(bitmap.getWidth() - left, Math.round(crop.width())));
        int height = Math.max(1, Math.min(bitmap.getHeight() - top, Math.round(crop.height())));
        return Bitmap.createBitmap(bitmap, left, top, width, height);
    }

    /** The largest frame of the aspect ratio that fits the bitmap, centred; the whole bitmap when it is free. */
    private void resetCrop() {
        if (bitmap == null) {
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        if (options.fixAspectRatio) {
            float ratio = (float) options.aspectRatioX / options.aspectRatioY;
            if (w / h > ratio) {
                w = h * ratio;
            } else {
                h = w / ratio;
            }
        }
        float left = (bitmap.getWidth() - w) / 2;
        float top = (bitmap.getHeight() - h) / 2;
        crop.set(left, top, left + w, top + h);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        scale = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float dx = (getWidth() - bitmap.getWidth() * scale) / 2;
        float dy = (getHeight() - bitmap.getHeight() * scale) / 2;
        shown.set(dx, dy, dx + bitmap.getWidth() * scale, dy + bitmap.getHeight() * scale);
        canvas.drawBitmap(bitmap, null, shown, null);
        float l = dx + crop.left * scale;
        float t = dy + crop.top * scale;
        float r = dx + crop.right * scale;
        float b = dy + crop.bottom * scale;
        canvas.drawRect(shown.left, shown.top, shown.right, t, shadePaint);
        canvas.drawRect(shown.left, b, shown.right, shown.bottom, shadePaint);
        canvas.drawRect(shown.left, t, l, b, shadePaint);
        canvas.drawRect(r, t, shown.right, b, shadePaint);
        canvas.drawRect(l, t, r, b, framePaint);
        if (options.guidelines == Guidelines.ON) {
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(l + (r - l) * i / 3, t, l + (r - l) * i / 3, b, framePaint);
                canvas.drawLine(l, t + (b - t) * i / 3, r, t + (b - t) * i / 3, framePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || scale <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                float corner = 32 * getResources().getDisplayMetrics().density;
                float cx = shown.left + crop.right * scale;
                float cy = shown.top + crop.bottom * scale;
                resizing = Math.abs(event.getX() - cx) < corner && Math.abs(event.getY() - cy) < corner;
                break;
            case MotionEvent.ACTION_MOVE:
                float mx = (event.getX() - lastX) / scale;
                float my = (event.getY() - lastY) / scale;
                if (resizing) {
                    resize(mx, my);
                } else {
                    crop.offset(Math.max(-crop.left, Math.min(bitmap.getWidth() - crop.right, mx)),
                            Math.max(-crop.top, Math.min(bitmap.getHeight() - crop.bottom, my)));
                }
                invalidate();
                break;
            default:
                break;
        }
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }

    private void resize(float dx, float dy) {
        float min = Math.min(32, Math.min(bitmap.getWidth(), bitmap.getHeight()));
        float w = Math.max(min, Math.min(bitmap.getWidth() - crop.left, crop.width() + dx));
        float h = Math.max(min, Math.min(bitmap.getHeight() - crop.top, crop.height() + dy));
        if (options.fixAspectRatio) {
            float ratio = (float) options.aspectRatioX / options.aspectRatioY;
            // The frame follows the drag's width, shrunk when its height would leave the bitmap.
            h = w / ratio;
            if (crop.top + h > bitmap.getHeight()) {
                h = bitmap.getHeight() - crop.top;
                w = h * ratio;
            }
        }
        crop.right = crop.left + w;
        crop.bottom = crop.top + h;
    }

    public enum Guidelines {
        ON
    }
}

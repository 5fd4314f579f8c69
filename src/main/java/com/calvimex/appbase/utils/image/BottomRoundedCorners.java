/*
 * Glide transformation that repaints the source bitmap through a shader into a path with only the
 * bottom corners rounded. equals, hashCode and updateDiskCacheKey all depend on the class id and
 * the radius, so Glide caches results for different radii apart and reuses those for equal ones.
 */
package com.calvimex.appbase.utils.image;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Rounds only the two bottom corners of an image, by a radius in pixels.
 */
public class BottomRoundedCorners extends BitmapTransformation {

    private static final String ID = "com.calvimex.appbase.utils.image.BottomRoundedCorners";

    private final int radius;

    public BottomRoundedCorners(int radius) {
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The output keeps the source's own size and ignores outWidth and outHeight. ARGB_8888
        // with alpha lets the cut corners stay transparent.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float r = radius;
        Path path = new Path();
        // The radii come in x,y pairs, clockwise from the top-left: top-left, top-right,
        // bottom-right, bottom-left. Only the last two pairs get r.
        path.addRoundRect(new RectF(0, 0, width, height), new float[]{0, 0, 0, 0, r, r, r, r}, Path.Direction.CW);
        new Canvas(result).drawPath(path, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BottomRoundedCorners && ((BottomRoundedCorners) o).radius == radius;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + radius;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(CHARSET));
        // The radius goes in as four big-endian bytes, so radii of 8 and 16 give different disk
        // keys.
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
    }
}

// Stand-in for othershe CombineBitmap's Builder (not served by any registry).
package com.othershe.combinebitmap.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.othershe.combinebitmap.layout.WechatLayoutManager;
import com.othershe.combinebitmap.listener.OnProgressListener;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Combines the images at the given URLs (loaded through Glide) into one square avatar, shows it in the image view
 * and hands it to the progress listener. When a view is given a newer avatar first, the older one is dropped.
 */
public class Builder {
    private static final ExecutorService WORKERS = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "combine-bitmap");
        t.setDaemon(true);
        return t;
    });
    private static final Map<ImageView, Builder> LATEST = new WeakHashMap<>();
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    public WechatLayoutManager layoutManager = new WechatLayoutManager();
    public int gapColor = Color.WHITE;
    public ImageView imageView;
    private int sizeDp = 48;
    private int gapDp = 2;
    private String[] urls = new String[0];
    private OnProgressListener progressListener;

    public Builder(Context context) {
        this.context = context.getApplicationContext();
    }

    public Builder setLayoutManager(WechatLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    /** Side of the avatar in dp. */
    public Builder setSize(int dp) {
        sizeDp = dp;
        return this;
    }

    /** Space between and around the images in dp. */
    public Builder setGap(int dp) {
        gapDp = dp;
        return this;
    }

    public Builder setGapColor(int color) {
        gapColor = color;
        return this;
    }

    public Builder setUrls(String... urls) {
        this.urls = urls == null ? new String[0] : urls;
        return this;
    }

    public Builder setImageView(ImageView imageView) {
        this.imageView = imageView;
        return this;
    }

    public Builder setProgressListener(OnProgressListener listener) {
        progressListener = listener;
        return this;
    }

    public void build() {
        float density = context.getResources().getDisplayMetrics().density;
        int size = Math.max(1, Math.round(sizeDp * density));
        int gap = Math.round(gapDp * density);
        ImageView target = imageView;
        if (target != null) {
            // Glide must not later put an older single avatar over this one.
            Glide.with(context).clear(target);
            LATEST.put(target, this);
        }
        if (progressListener != null) {
            progressListener.onStart();
        }
        String[] sources = urls.clone();
        WechatLayoutManager layout = layoutManager;
        int ground = gapColor;
        WORKERS.execute(() -> {
            int tile = Math.max(1, size / 2);
            Bitmap[] bitmaps = new Bitmap[Math.min(9, sources.length)];
            FutureTarget<?>[] loads = new FutureTarget<?>[bitmaps.length];
            for (int i = 0; i < bitmaps.length; i++) {
                try {
                    FutureTarget<Bitmap> load = Glide.with(context).asBitmap().load(sources[i]).submit(tile, tile);
                    loads[i] = load;
                    bitmaps[i] = load.get();
                } catch (Exception e) {
                    // An image that cannot be loaded shows as an empty tile.
                    bitmaps[i] = null;
                }
            }
            Bitmap combined = layout.combine(size, gap, ground, bitmaps);
            for (FutureTarget<?> load : loads) {
                if (load != null) {
                    Glide.with(context).clear(load);
                }
            }
            main.post(() -> {
                if (target != null && LATEST.get(target) == this) {
                    LATEST.remove(target);
                    target.setImageBitmap(combined);
                }
                if (progressListener != null) {
                    progressListener.onComplete(combined);
                }
            });
        });
    }
}

// Stand-in for Luban (not served by any registry)
package top.zibin.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Compresses each loaded image on a background thread - scaled down until its shorter side is at most 1280 px and
 * re-encoded as JPEG (PNG stays PNG) at quality 75 into the cache folder compressed_images - and reports each result
 * on the main thread. Images of at most ignoreBy KB, or refused by the filter, are handed back as they are.
 */
public class Luban {
    private static final int SHORT_SIDE = 1280;

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private final List<File> files = new ArrayList<>();
        private final Handler main = new Handler(Looper.getMainLooper());
        private int ignoreKb = 100;
        private CompressionPredicate filter;
        private OnCompressListener listener;

        Builder(Context context) {
            this.context = context.getApplicationContext();
        }

        public Builder load(File file) {
            files.add(file);
            return this;
        }

        public Builder ignoreBy(int kb) {
            ignoreKb = kb;
            return this;
        }

        public Builder filter(CompressionPredicate filter) {
            this.filter = filter;
            return this;
        }

        public Builder setCompressListener(OnCompressListener listener) {
            this.listener = listener;
            return this;
        }

        public void launch() {
            List<File> jobs = new ArrayList<>(files);
            new Thread(() -> {
                for (File file : jobs) {
                    post(() -> listener.onStart());
                    try {
                        File result = compress(file);
                        post(() -> listener.onSuccess(result));
                    } catch (IOException | RuntimeException e) {
                        post(() -> listener.onError(e));
                    }
                }
            }).start();
        }

        private void post(Runnable r) {
            if (listener != null) {
                main.post(r);
            }
        }

        private static Bitmap decode(File file, BitmapFactory.Options options) throws IOException {
            try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                return BitmapFactory.decodeStream(in, null, options);
            }
        }

        private File compress(File file) throws IOException {
            if (!file.isFile()) {
                throw new IOException("no image at " + file);
            }
            if (file.length() <= ignoreKb * 1024L || (filter != null && !filter.apply(file.getPath()))) {
                return file;
            }
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            decode(file, bounds);
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
                throw new IOException("not an image: " + file);
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.min(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= SHORT_SIDE) {
                options.inSampleSize *= 2;
            }
            Bitmap bitmap = decode(file, options);
            if (bitmap == null) {
                throw new IOException("cannot decode " + file);
            }
            boolean png;
            try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
                png = "image/png".equals(URLConnection.guessContentTypeFromStream(in));
            }
            File dir = new File(context.getCacheDir(), "compressed_images");
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            File out = new File(dir, System.nanoTime() + (png ? ".png" : ".jpg"));
            try (OutputStream os = new FileOutputStream(out)) {
                bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 75, os);
            } finally {
                bitmap.recycle();
            }
            return out;
        }
    }
}

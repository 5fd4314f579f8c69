// Stand-in for the helper the app reaches under the Xiaomi push SDK's class name com.xiaomi.push.service.l (not served by any registry)
package com.xiaomi.push.service;

import android.content.Context;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * Dp-to-pixel conversion and a MIME check from a file's first bytes.
 */
public class l {
    /** dp to whole pixels, rounded to nearest: 96dp at density 2.75 gives 264. */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Whether the file's content, judged by its first bytes, is of the given MIME type (e.g. "image/gif"). */
    public static boolean isMIMETypeMatched(File file, String mimeType) {
        if (file == null || !file.isFile()) {
            return false;
        }
        try (InputStream in = new BufferedInputStream(new FileInputStream(file))) {
            return mimeType.equalsIgnoreCase(URLConnection.guessContentTypeFromStream(in));
        } catch (IOException e) {
            return false;
        }
    }
}

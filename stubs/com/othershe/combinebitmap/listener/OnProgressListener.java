// Stand-in for othershe CombineBitmap's OnProgressListener (not served by any registry).
package com.othershe.combinebitmap.listener;

import android.graphics.Bitmap;

public interface OnProgressListener {
    void onStart();

    void onComplete(Bitmap bitmap);
}

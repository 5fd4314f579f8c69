// Stand-in for shizhefei LargeImageView's BitmapDecoderFactory (not served by any registry).
package com.shizhefei.view.largeimage.factory;

import android.graphics.Bitmap;

import java.io.IOException;

/** Where LargeImageView gets its image from. */
public interface BitmapDecoderFactory {
    /** Width and height of the full image. */
    int[] getImageInfo() throws IOException;

    /** The image decoded at 1/sampleSize of its size. */
    Bitmap decode(int sampleSize) throws IOException;
}

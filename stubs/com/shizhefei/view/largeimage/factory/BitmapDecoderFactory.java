// Stands in for shizhefei LargeImageView's decoder source (com.shizhefei.view.largeimage.factory).
package com.shizhefei.view.largeimage.factory;

import android.graphics.BitmapRegionDecoder;

import java.io.IOException;

public interface BitmapDecoderFactory {
    BitmapRegionDecoder made() throws IOException;

    /** Width and height of the image. */
    int[] getImageInfo();
}

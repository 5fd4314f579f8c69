// Stands in for shizhefei LargeImageView (com.shizhefei.view.largeimage): only the members this tree's
// GLESAcceptableView calls. It shows the whole image, decoded at a size the device can draw.
package com.shizhefei.view.largeimage;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.shizhefei.view.largeimage.factory.BitmapDecoderFactory;

import java.io.IOException;

public class LargeImageView extends ImageView {
    private static final int MAX_SIDE = 4096;

    public interface CriticalScaleValueHook {
        float getMinScale(LargeImageView largeImageView, int imageWidth, int imageHeight, float suggestMinScale);

        float getMaxScale(LargeImageView largeImageView, int imageWidth, int imageHeight, float suggestMaxScale);
    }

    public LargeImageView(Context context) {
        this(context, null);
    }

    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
    }

    /** This stand-in does not zoom, so there is no scale for the hook to bound. */
    public void setCriticalScaleValueHook(CriticalScaleValueHook criticalScaleValueHook) {
    }

    public void setImage(BitmapDecoderFactory factory) {
        try {
            int[] size = factory.getImageInfo();
            BitmapRegionDecoder decoder = factory.made();
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            while (Math.max(size[0], size[1]) / options.inSampleSize > MAX_SIDE) {
                options.inSampleSize *= 2;
            }
            setImageBitmap(decoder.decodeRegion(new Rect(0, 0, size[0], size[1]), options));
            decoder.recycle();
        } catch (IOException e) {
            setImageDrawable(null);
        }
    }
}

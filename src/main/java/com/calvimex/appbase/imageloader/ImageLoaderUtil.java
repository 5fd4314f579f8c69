/*
 * Shared entry point for image loading that delegates to one GlideImageLoaderStrategy. The
 * convenience methods wrap the context, view and source into an ImageLoadBuilder, take the
 * strategy's default options, apply the builder's overrides and load. loadCorners also
 * center-crops the image and rounds its corners. loadRawAsFile fetches the source as a file
 * instead of loading it into a view.
 */
package com.calvimex.appbase.imageloader;

import android.content.Context;
import android.util.TypedValue;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

/**
 * @desc: 图片加载工具类，采用建造者方式通用操作方式
 */
public class ImageLoaderUtil {

    public static ImageLoaderUtil mInstance;
    public GlideImageLoaderStrategy mStrategy;

    public ImageLoaderUtil() {
        mStrategy = new GlideImageLoaderStrategy();
    }

    /**
     * Creates the instance on the first call, taking the class lock only while it is still null.
     */
    public static ImageLoaderUtil getInstance() {
        if (mInstance == null) {
            synchronized (ImageLoaderUtil.class) {
                if (mInstance == null) {
                    mInstance = new ImageLoaderUtil();
                }
            }
        }
        return mInstance;
    }

    public void loadCorners(ImageLoadBuilder builder) {
        // The corner radius is 4dp converted to pixels, for example 8 px at density 2.0.
        // CenterCrop runs before rounding, so the corners are cut from the cropped image.
        mStrategy.load(builder, mStrategy.setPlaceholderAndOver(builder, mStrategy.getRequestOptions()
                .transforms(new CenterCrop(), new RoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, builder.context.getResources().getDisplayMetrics())))));
    }

    /**
     * The builder's other fields stay zero, so only the default placeholder, the default error
     * image and the default sizing apply.
     */
    public void loadImageCorners(Context context, ImageView imgView, Object loadObj) {
        ImageLoadBuilder builder = new ImageLoadBuilder();
        builder.context = context;
        builder.imgView = imgView;
        builder.loadObj = loadObj;
        loadCorners(builder);
    }

    public void loadImageNormal(Context context, ImageView imgView, Object loadObj) {
        ImageLoadBuilder builder = new ImageLoadBuilder();
        builder.context = context;
        builder.imgView = imgView;
        builder.loadObj = loadObj;
        mStrategy.load(builder, mStrategy.setPlaceholderAndOver(builder, mStrategy.getRequestOptions()));
    }


    public void loadRawAsFile(ImageLoadBuilder builder, RequestListener<File> listener) {
        // Fetch the source as a file at original size, reporting to the listener
        Glide.with(builder.context)
                .downloadOnly()
                .load(builder.loadObj)
                .listener(listener)
                .submit();
    }


}

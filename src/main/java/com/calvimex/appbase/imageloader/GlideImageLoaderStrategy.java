/*
 * Glide-based loading: builds default request options, layers the per-request overrides from an
 * ImageLoadBuilder on top, then starts the load into the builder's ImageView.
 */
package com.calvimex.appbase.imageloader;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.calvimex.appbase.R;

/**
 * @desc: glide 加载图片策略
 */
public class GlideImageLoaderStrategy {

    /**
     * Loads builder.loadObj as a Drawable with the given options; the builder's context and
     * imgView must be set.
     */
    public final void load(ImageLoadBuilder builder, RequestOptions options) {
        Glide.with(builder.context)
                .asDrawable()
                .load(builder.loadObj)
                .apply(options)
                .into(builder.imgView);
    }

    /**
     * Defaults are square placeholder and error images, with disk caching of both the source data
     * and the transformed result.
     */
    public final RequestOptions getRequestOptions() {
        return RequestOptions.placeholderOf(R.mipmap.default_place_image_square)
                .error(R.mipmap.default_err_image_square)
                .diskCacheStrategy(DiskCacheStrategy.ALL);
    }

    public final RequestOptions setPlaceholderAndOver(ImageLoadBuilder builder, RequestOptions requestOptions) {
        // An override needs both sizes positive; otherwise no override is applied.
        if (builder.overHeight > 0 && builder.overWidth > 0) {
            // 设置宽高
            requestOptions = requestOptions.override(builder.overWidth, builder.overHeight);
        }
        // Zero resource ids mean unset and keep the defaults from getRequestOptions.
        if (builder.errPlaceHolder != 0) {
            requestOptions = requestOptions.error(builder.errPlaceHolder);
        }
        if (builder.placeHolder != 0) {
            requestOptions = requestOptions.placeholder(builder.placeHolder);
        }
        return requestOptions;
    }
}

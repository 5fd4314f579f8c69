/*
 * Parameter bag for one image load; zero placeholder ids and non-positive sizes mean no override.
 */
package com.calvimex.appbase.imageloader;

import android.content.Context;
import android.widget.ImageView;

/**
 * @desc: 加载需要参数
 */
public class ImageLoadBuilder {

    public Context context;
    public ImageView imgView;
    public Object loadObj;

    public int errPlaceHolder;
    public int placeHolder;

    public int overWidth;
    public int overHeight;

}

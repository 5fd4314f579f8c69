/*
 * Crop and compression options; ratioX and ratioY apply only when cropping with cropAsSquare off.
 */
package com.calvimex.cochat.base.image;

public class DealImageConfig {

    public boolean cropImage = false;  //是否剪切图片
    public boolean cropAsSquare = true;    //是否按正方形剪切图片
    public int ratioX = 1;
    public int ratioY = 1;
    public boolean compressImage = true;   //是否需要对图片进行压缩
}

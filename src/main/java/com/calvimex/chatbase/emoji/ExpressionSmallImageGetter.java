/*
 * Supplies Html.fromHtml with emoticon drawables at the small size. It reads each img src as a
 * drawable resource id, in the form msgConvert writes.
 */
package com.calvimex.chatbase.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.calvimex.chatbase.R;

public class ExpressionSmallImageGetter implements Html.ImageGetter  {


    private final Context context;

    public ExpressionSmallImageGetter(ExpressionManager manager, Context context) {

        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        Drawable drawable = null;

        // A src that is not a number prints its stack trace and falls back to the first emoticon.
        // The bounds then make it a square of the small dimension, truncated to whole pixels.
        int i = R.mipmap.e_1;
        try {
            i = Integer.parseInt(source);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        int rec = (int) context.getResources().getDimension(R.dimen.expression_list_item_iv_wh_small);

        drawable = context.getResources().getDrawable(i); // 通过上面匹配得到的id来获取图片
        drawable.setBounds(0, 0, rec, rec);// 这里设置图片的大小
        return drawable;
    }
}

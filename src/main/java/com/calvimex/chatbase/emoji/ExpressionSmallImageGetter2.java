/*
 * Gives Html.fromHtml small-size emoticon drawables, turning each img src back into the drawable
 * resource id that msgConvert wrote into it.
 */
package com.calvimex.chatbase.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;

import com.calvimex.chatbase.R;

public class ExpressionSmallImageGetter2 implements Html.ImageGetter {


    private final Context context;

    public ExpressionSmallImageGetter2(ExpressionManager that, Context context) {
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {
        Drawable drawable = null;

        // Fallback for a non-numeric src: the exception is printed and the first emoticon is used.
        // The image is then sized as a square from the small dimension.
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

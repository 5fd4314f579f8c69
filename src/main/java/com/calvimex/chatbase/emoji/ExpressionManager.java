/*
 * Keeps one shared catalogue of emoticons, each a drawable resource id and a bracketed text code,
 * and turns chat text containing those codes into styled text with inline images.
 * getExpressionList fills the list and the emoticons pattern map on first use. msgConvert escapes
 * the text and swaps each code for an img tag whose src is the resource id. getSpannedMedium
 * parses that HTML, and its image getter turns each src back into a drawable at the medium size.
 * The small-size getters in this package read the same src format.
 */
package com.calvimex.chatbase.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;

import com.calvimex.chatbase.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 表情管理者类
 */
public class ExpressionManager {

    public static final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();

    /**
     * Filled by setExpression alongside the list. Each key matches one code literally because it
     * was compiled from Pattern.quote, and each value is the boxed drawable id. Being static, it
     * lives as long as the class does.
     */
    public static final Map<Pattern, Object> emoticons = new HashMap<>();

    /**
     * Empty until the first getExpressionList call. After that it holds the 64 entries in the
     * order they were added, which is also the order msgConvert replaces codes in.
     */
    private List<Expression> expressionList;


    private ExpressionManager() {
        this.expressionList = new ArrayList<>();
    }

    /**
     * Holder idiom: INSTANCE is built when the JVM first initializes this nested class, which
     * happens on the first getInstance call, and class initialization runs only once.
     */
    public static class SingletonHolder {
        public static final ExpressionManager INSTANCE = new ExpressionManager();
    }

    public static ExpressionManager getInstance() {
        return ExpressionManager.SingletonHolder.INSTANCE;
    }

    /**
     * Fills the catalogue lazily: an empty list triggers the 64 setExpression calls, and every
     * later call returns the same filled list. Callers receive the live list, so any change they
     * make shows up in every later lookup.
     */
    public List<Expression> getExpressionList() {
        if (!expressionList.isEmpty()) {
            return expressionList;
        }

        setExpression(R.mipmap.e_1, "[微笑]");
        setExpression(R.mipmap.e_2, "[可爱]");
        setExpression(R.mipmap.e_3, "[萌]");
        setExpression(R.mipmap.e_4, "[难过]");
        setExpression(R.mipmap.e_5, "[衰]");
        setExpression(R.mipmap.e_6, "[睡]");
        setExpression(R.mipmap.e_7, "[惊讶]");
        setExpression(R.mipmap.e_8, "[偷笑]");
        setExpression(R.mipmap.e_9, "[呕吐]");
        setExpression(R.mipmap.e_10, "[抠鼻]");
        setExpression(R.mipmap.e_11, "[委屈]");
        setExpression(R.mipmap.e_12, "[呲牙]");
        setExpression(R.mipmap.e_13, "[嘘]");
        setExpression(R.mipmap.e_14, "[阴险]");
        setExpression(R.mipmap.e_15, "[疑问]");
        setExpression(R.mipmap.e_16, "[晕]");
        setExpression(R.mipmap.e_17, "[折磨]");
        setExpression(R.mipmap.e_18, "[左哼哼]");
        setExpression(R.mipmap.e_19, "[右哼哼]");
        setExpression(R.mipmap.e_20, "[鼓掌]");
        setExpression(R.mipmap.e_21, "[流汗]");
        setExpression(R.mipmap.e_22, "[流泪]");
        setExpression(R.mipmap.e_23, "[困]");
        setExpression(R.mipmap.e_24, "[大兵]");
        setExpression(R.mipmap.e_25, "[猪头]");
        setExpression(R.mipmap.e_26, "[发怒]");
        setExpression(R.mipmap.e_27, "[爱心]");
        setExpression(R.mipmap.e_28, "[心碎]");
        setExpression(R.mipmap.e_29, "[强]");
        setExpression(R.mipmap.e_30, "[勾引]");
        setExpression(R.mipmap.e_31, "[OK]");
        setExpression(R.mipmap.e_32, "[拳头]");
        setExpression(R.mipmap.e_33, "[握手]");
        setExpression(R.mipmap.e_34, "[弱]");
        setExpression(R.mipmap.e_35, "[胜利]");
        setExpression(R.mipmap.e_36, "[蛋糕]");
        setExpression(R.mipmap.e_37, "[礼物]");
        setExpression(R.mipmap.e_38, "[祈祷]");
        setExpression(R.mipmap.e_39, "[太阳]");
        setExpression(R.mipmap.e_40, "[月亮]");
        setExpression(R.mipmap.e_41, "[闪电]");
        setExpression(R.mipmap.e_42, "[囧]");
        setExpression(R.mipmap.e_43, "[玫瑰]");
        setExpression(R.mipmap.e_44, "[酒]");
        setExpression(R.mipmap.e_45, "[吉他]");
        setExpression(R.mipmap.e_46, "[钱]");
        setExpression(R.mipmap.e_47, "[打伞]");
        setExpression(R.mipmap.e_48, "[汉堡包]");
        setExpression(R.mipmap.e_49, "[下面]");
        setExpression(R.mipmap.e_50, "[苹果]");
        setExpression(R.mipmap.e_51, "[K歌]");
        setExpression(R.mipmap.e_52, "[圣诞树]");
        setExpression(R.mipmap.e_53, "[兔子]");
        setExpression(R.mipmap.e_54, "[光盘]");
        setExpression(R.mipmap.e_55, "[音乐]");
        setExpression(R.mipmap.e_56, "[彩球]");
        setExpression(R.mipmap.e_57, "[照相]");
        setExpression(R.mipmap.e_58, "[手机]");
        setExpression(R.mipmap.e_59, "[下雨]");
        setExpression(R.mipmap.e_60, "[下雪]");
        setExpression(R.mipmap.e_61, "[神马]");
        setExpression(R.mipmap.e_62, "[威武]");
        setExpression(R.mipmap.e_63, "[枫叶]");
        setExpression(R.mipmap.e_64, "[竹叶]");
        return expressionList;
    }


    /**
     * 图文混排,中等高度
     *
     * @param idfString 文本内容
     * @param context   上下文
     */
    public Spanned getSpannedMedium(final String idfString, final Context context) {
        // Html.fromHtml calls this once per img tag and passes the tag's src, which msgConvert set
        // to a drawable id written in decimal.
        Html.ImageGetter imageGetter = new Html.ImageGetter() {

            public Drawable getDrawable(String source) {
                Drawable drawable = null;

                // Default used when src is not a number: the stack trace is printed and the first
                // emoticon is drawn instead.
                int i = R.mipmap.e_1;
                try {
                    i = Integer.parseInt(source);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

                // The dimension is in pixels. Truncating it to int and using it for both sides
                // gives a square image, so 24.5px becomes 24x24.
                int rec = (int) context.getResources().getDimension(R.dimen.expression_list_item_iv_wh_medium);
                drawable = context.getResources().getDrawable(i); // 通过上面匹配得到的id来获取图片
                drawable.setBounds(0, 0, rec, rec);// 这里设置图片的大小
                return drawable;
            }
        };
        // Converting first matters: fromHtml then sees the img tags and the br breaks. With a null
        // tag handler, any other unknown tag is left unhandled.
        return Html.fromHtml(msgConvert(idfString), imageGetter, null);
    }


    /**
     * 替换query中的表情符号为图片
     */
    public String msgConvert(String query) {
        // Goes through the singleton, which is the same object as this because the constructor is
        // private. The catalogue is filled here even if getExpressionList was never called before.
        List<Expression> expressionList = com.calvimex.chatbase.emoji.ExpressionManager.getInstance().getExpressionList();
        // Escaping has to happen before the replacement, or the inserted tags would be escaped
        // too. Codes contain only brackets, letters and digits, so htmlEncode leaves them
        // unchanged and they still match. Line breaks become <br/>, which Html.fromHtml would
        // otherwise fold into spaces.
        query = TextUtils.htmlEncode(query).replace("\n", "<br/>");
        // Each code is replaced everywhere it appears. For example, "hi[OK]" becomes "hi<img
        // src="N" />", where N is the int value of R.mipmap.e_31. Bracketed text that matches no
        // code is left as it is.
        for (int i = 0; i < expressionList.size(); i++) {
            query = query.replace(expressionList.get(i).code, new StringBuilder().append("<img src=\"").append(expressionList.get(i).drableId).append("\" />").toString());
        }
        return query;
    }

    /**
     * Keeps the list and the emoticons map in step: each code added here gets both a list entry
     * and a literal pattern. Adding the same code twice would add a second list entry but replace
     * the map entry.
     */
    private void setExpression(final int drableId, final String code) {
        expressionList.add(new Expression(drableId, code));
        emoticons.put(Pattern.compile(Pattern.quote(code)), drableId);
    }

}

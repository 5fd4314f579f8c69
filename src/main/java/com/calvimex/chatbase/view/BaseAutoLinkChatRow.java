/*
 * Adds link handling to chat rows. After a row puts text in a TextView, setLinkClick makes its
 * links clickable and routes taps on ftp, http and https links through CustomClickUrlSpan, using
 * the callback set by setOnLinkClickCallBack. Links with other schemes keep their original
 * URLSpan.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calvimex.appbase.callback.CommonCallback;
import com.calvimex.appbase.utils.CustomClickUrlSpan;

/**
 * 聊天基类
 */
public abstract class BaseAutoLinkChatRow extends BaseChatRow {

    public BaseAutoLinkChatRow(Context context) {
        super(context);
    }

    public BaseAutoLinkChatRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseAutoLinkChatRow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Read only when setLinkClick builds spans, so it must be set before that call. Each span
     * receives the value current at that moment, and setting a new callback later leaves existing
     * spans as they are.
     */
    private CommonCallback<URLSpan> commonCallBack;

    /**
     * 设置链接点击
     */
    protected void setLinkClick(TextView tv) {
        // Without a LinkMovementMethod, the TextView does not deliver taps to clickable spans.
        // Text that is not Spannable, such as a plain String, gets only this step.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        CharSequence text = tv.getText();

        if (text instanceof Spannable) {

            int end = text.length();
            Spannable sp = (Spannable) tv.getText();
            // Spans and their start and end offsets are both read from the original text. The copy
            // has the same characters, so the offsets match.
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

            // The copy keeps the existing URLSpans; for the handled schemes the custom span
            // replaces the URLSpan over the same range.
            SpannableStringBuilder style = new SpannableStringBuilder(text);

            for (URLSpan url : urls) {
                if (url != null && !TextUtils.isEmpty(url.getURL())) {
                    if (url.getURL().startsWith("ftp://") || url.getURL().startsWith("http://") || url.getURL().startsWith("https://")) {
                        CustomClickUrlSpan mCustomURLSpan = new CustomClickUrlSpan(url, commonCallBack);
                        style.removeSpan(url);
                        style.setSpan(mCustomURLSpan,
                                sp.getSpanStart(url),
                                sp.getSpanEnd(url),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            }

            // The copy has to be set back, because the changes were made to it and not to the text
            // the view held.
            tv.setText(style);
        }
    }

    public void setOnLinkClickCallBack(CommonCallback<URLSpan> commonCallBack) {
        this.commonCallBack = commonCallBack;
    }
}

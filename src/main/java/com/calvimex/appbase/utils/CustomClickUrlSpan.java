package com.calvimex.appbase.utils;

import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;

import com.calvimex.appbase.callback.CommonCallback;

/**
 * A link that hands its URLSpan to the callback when tapped, or opens it as usual when there is
 * no callback.
 */
public class CustomClickUrlSpan extends ClickableSpan {

    private final URLSpan urlSpan;
    private final CommonCallback<URLSpan> callback;

    public CustomClickUrlSpan(URLSpan urlSpan, CommonCallback<URLSpan> callback) {
        this.urlSpan = urlSpan;
        this.callback = callback;
    }

    @Override
    public void onClick(View widget) {
        if (callback != null) {
            callback.onNext(urlSpan);
        } else {
            urlSpan.onClick(widget);
        }
    }
}

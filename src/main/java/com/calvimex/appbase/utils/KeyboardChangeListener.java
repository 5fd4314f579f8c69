package com.calvimex.appbase.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import com.calvimex.appbase.callback.CommonCallback;

/**
 * Tells when the soft keyboard opens or closes, from how much of the window it covers.
 */
public class KeyboardChangeListener implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface KeyBoardListener {
        void onKeyboardChange(boolean isShow, int keyboardHeight);
    }

    private final View contentView;
    private KeyBoardListener listener;
    private boolean shown;

    public KeyboardChangeListener(Activity activity) {
        contentView = activity.findViewById(android.R.id.content);
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setKeyBoardListener(KeyBoardListener listener) {
        this.listener = listener;
    }

    /**
     * The callback gets true when the keyboard closes and false when it opens.
     */
    public void setKeyBoardListen(CommonCallback<Boolean> closeListener) {
        listener = (isShow, keyboardHeight) -> closeListener.onNext(!isShow);
    }

    public void destroy() {
        contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        contentView.getWindowVisibleDisplayFrame(visible);
        int windowHeight = contentView.getRootView().getHeight();
        int keyboardHeight = windowHeight - visible.bottom;
        // Less than a quarter of the window is a navigation bar, not a keyboard.
        boolean show = keyboardHeight > windowHeight / 4;
        if (show != shown) {
            shown = show;
            if (listener != null) {
                listener.onKeyboardChange(show, show ? keyboardHeight : 0);
            }
        }
    }
}

/*
 * An EditText that reports each delete-key press to a registered listener. This includes deletes
 * that a keyboard sends as deleteSurroundingText rather than as key events.
 * onCreateInputConnection wraps the connection. The wrapper turns a one-character backward delete
 * into a DEL down/up pair, and sendKeyEvent fires onDeleteClick on every DEL down before passing
 * the event on.
 */
package com.calvimex.appbase.view;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

public class SecurityEditText extends AppCompatEditText {

    public SecurityEditText(Context context) {
        super(context);
    }

    public SecurityEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SecurityEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection connection = super.onCreateInputConnection(outAttrs);
        // The wrapper is created with mutable set to true, and every keyboard call now passes
        // through it.
        return new ZanyInputConnection(connection, true);

    }
    public class ZanyInputConnection extends InputConnectionWrapper {
        public ZanyInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }
        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // Only a single-character delete before the cursor is rewritten; other ranges, such as
            // (2, 0) or (0, 1), go straight to the wrapped connection and do not notify the
            // listener.
            if (beforeLength == 1 && afterLength == 0) {
                // The up event is sent only if the down event returns true, because &&
                // short-circuits; the down event passes through sendKeyEvent below, so the
                // listener fires.
                return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                        && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }
        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only the down half counts, so one down/up pair gives one notification.
            if (event.getAction() == KeyEvent.ACTION_DOWN){
                if(event.getKeyCode() == KeyEvent.KEYCODE_DEL){
                    // 按下删除键
                    if(delKeyEventListener!=null){
                        delKeyEventListener.onDeleteClick();
                    }
                }
            }
            return super.sendKeyEvent(event);
        }
    }
    /**
     * While this is null, deletes are still passed on but nobody is notified.
     */
    public OnDelKeyEventListener delKeyEventListener;
    public void setDelKeyEventListener(OnDelKeyEventListener listener) {
        delKeyEventListener = listener;
    }

    public interface OnDelKeyEventListener {
        void onDeleteClick();
    }
}

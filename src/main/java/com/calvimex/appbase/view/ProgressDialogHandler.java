/*
 * Shows and hides a LoadingDialog in response to handler messages. Message 1 builds the dialog
 * once, applying the stored message text, cancelable flag and optional icon, then shows it.
 * Message 2 dismisses it and drops the reference. setMessage changes the stored text and, if a
 * dialog exists, its visible text. When cancelable is true, cancelling the dialog is forwarded to
 * the ProgressCancelListener.
 */
package com.calvimex.appbase.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

public class ProgressDialogHandler extends Handler {
    /**
     * Null whenever no dialog is held, which is what lets the next show message build one.
     */
    public LoadingDialog pd;
    public Context context;
    public boolean cancelable;
    public String message;
    /**
     * Not set by the constructor; assign it before a show message to replace the progress bar with
     * this icon.
     */
    public Drawable icon;

    public ProgressCancelListener mProgressCancelListener;

    public ProgressDialogHandler(Context context, String message, ProgressCancelListener mProgressCancelListener, boolean cancelable) {
        super();
        this.context = context;
        this.mProgressCancelListener = mProgressCancelListener;
        this.cancelable = cancelable;
        this.message = message;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // show the progress dialog
            case 1:
                // A show message while a dialog already exists does nothing, so the text is not
                // refreshed here; setMessage does that.
                if (pd == null) {
                    pd = new LoadingDialog(context);
                    if (!TextUtils.isEmpty(message)) {
                        if (pd.dialog_msg_tv != null) {
                            pd.dialog_msg_tv.setText(message);
                        }
                    }
                    pd.setCancelable(cancelable);
                    if (cancelable) {
                        pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                mProgressCancelListener.onCancelProgress();
                            }
                        });
                    }
                    // replace the progress bar with the icon
                    if (icon != null) {
                        pd.dialog_pb.setVisibility(View.GONE);
                        pd.dialog_icon.setImageDrawable(icon);
                        pd.dialog_icon.setVisibility(View.VISIBLE);
                    }
                    if (!pd.isShowing()) {
                        pd.show();
                    }
                }
                break;
            // dismiss the progress dialog
            case 2:
                if (pd != null) {
                    pd.dismiss();
                    // Clearing the reference makes the next show message build a new dialog with
                    // the settings current at that time.
                    pd = null;
                }
                break;
        }
    }
    public void setMessage(String message) {
        this.message = message;
        // Without a dialog the text is only stored and is applied when the next dialog is built.
        if (pd != null && pd.dialog_msg_tv != null) {
            pd.dialog_msg_tv.setText(message);
        }
    }

}

package com.calvimex.appbase.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calvimex.appbase.R;

/**
 * A small box with a spinner (or an icon in its place) and a line of text.
 */
public class LoadingDialog extends Dialog {

    public TextView dialog_msg_tv;
    public ProgressBar dialog_pb;
    public ImageView dialog_icon;

    public LoadingDialog(Context context) {
        super(context, R.style.loading_dialog);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
        dialog_msg_tv = findViewById(R.id.dialog_msg_tv);
        dialog_pb = findViewById(R.id.dialog_pb);
        dialog_icon = findViewById(R.id.dialog_icon);
    }
}

/*
 * Text-input dialog whose title, hint, input type and confirm listener are public fields that are
 * read only when show() runs, so they can be changed after construction. Confirm passes the
 * current text to the listener and then dismisses; cancel only dismisses. After showing, the
 * window is stretched to full width.
 */
package com.calvimex.cochat.ui.pop;

import android.app.Dialog;
import android.content.Context;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.smartcloud.cochat.R;

public class NormalInputDialog extends Dialog {
    /**
     * Passed to setInputType on each show; defaults to plain text.
     */
    public int inputType = InputType.TYPE_CLASS_TEXT;

    public TextView dialogTitle;
    public EditText dialogInput;
    public TextView btn_confirm;
    public TextView btn_cancel;

    public String title;
    public String inputHint;

    public ConfirmListener confirmListener;

    public NormalInputDialog(Context context, String title, String inputHint) {
        super(context, R.style.dialog_normal);
        setContentView(R.layout.dialog_normal);

        dialogTitle = (TextView) findViewById(R.id.tv_dialog_title);
        dialogInput = (EditText) findViewById(R.id.et_dialog_input);
        btn_confirm = (TextView) findViewById(R.id.btn_dialog_confirm);
        btn_cancel = (TextView) findViewById(R.id.btn_dialog_cancel);

        this.title = title;
        this.inputHint = inputHint;
    }

    @Override
    public void show() {
        // An empty title or hint leaves whatever text the layout already has.
        if(!TextUtils.isEmpty(title)) dialogTitle.setText(title);
        if(!TextUtils.isEmpty(inputHint)) dialogInput.setHint(inputHint);
        dialogInput.setInputType(inputType);

        // With a null confirmListener the button still dismisses, just without a callback.
        btn_confirm.setOnClickListener(v->{
                if(confirmListener != null) {
                    confirmListener.onConfirm(v, dialogInput.getText().toString());
                }
                dismiss();
        });
        btn_cancel.setOnClickListener(v->dismiss());

        super.show();

        // Window attributes are changed after super.show(), once the window is set up, so the
        // width spans the screen and the height wraps the content.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // 去掉decor view的默认内边距，使对话框横向铺满
        getWindow().getDecorView().setPadding(0, 0, 0, 0);
        getWindow().setAttributes(params);
    }

    public interface ConfirmListener {
        void onConfirm(View v, String text);
    }
}

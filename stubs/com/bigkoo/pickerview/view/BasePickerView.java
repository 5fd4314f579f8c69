// Stand-in for Android-PickerView's BasePickerView (not served by any registry)
package com.bigkoo.pickerview.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.bigkoo.pickerview.configure.PickerOptions;

/**
 * A bottom dialog with 取消/确定 above a row of number wheels, built in code.
 */
public abstract class BasePickerView {
    public PickerOptions mPickerOptions;
    protected final Context context;
    protected final LinearLayout wheels;
    private final LinearLayout content;
    private Dialog dialog;

    protected BasePickerView(PickerOptions options) {
        mPickerOptions = options;
        context = options.context;
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        LinearLayout bar = new LinearLayout(context);
        bar.setBackgroundColor(Color.rgb(0xF5, 0xF5, 0xF5));
        TextView cancel = button("取消");
        cancel.setOnClickListener(v -> dismiss());
        TextView confirm = button("确定");
        confirm.setOnClickListener(v -> {
            onConfirm(v);
            dismiss();
        });
        bar.addView(cancel);
        bar.addView(new View(context), new LinearLayout.LayoutParams(0, 1, 1f));
        bar.addView(confirm);
        wheels = new LinearLayout(context);
        wheels.setGravity(Gravity.CENTER);
        content.addView(bar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        content.addView(wheels, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void show() {
        if (dialog == null) {
            dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(content);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /** Called with the 确定 view when the user confirms. */
    protected abstract void onConfirm(View confirm);

    /** Adds a wheel of min..max; the unit follows each value, or stands beside the wheel with isCenterLabel. */
    protected NumberPicker addWheel(int min, int max, String unit) {
        // Android's NumberPicker stands in here for the library's own WheelView.
        NumberPicker wheel = new NumberPicker(context);
        wheel.setMinValue(min);
        wheel.setMaxValue(max);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        if (unit != null && !mPickerOptions.isCenterLabel) {
            wheel.setFormatter(value -> value + unit);
        }
        wheels.addView(wheel);
        if (unit != null && mPickerOptions.isCenterLabel) {
            TextView label = new TextView(context);
            label.setText(unit);
            wheels.addView(label);
        }
        return wheel;
    }

    private TextView button(String text) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextSize(16);
        button.setTextColor(Color.rgb(0x14, 0x7A, 0xE7));
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        button.setPadding(pad, pad, pad, pad);
        return button;
    }
}

/*
 * Popup that shows caller-supplied content inside an inflated frame carrying a triangle arrow:
 * setContentView places the content in the frame, setHorizontalMargin insets the frame, and
 * showAsDropDown offsets the arrow from the anchor's width and that inset.
 */
package com.calvimex.cochat.ui.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.smartcloud.cochat.R;

public class TopArrowWindow extends PopupWindow {
    public View root;
    public TriangleView arrow;
    public View container;
    public int horizontalMargin = 0;

    public TopArrowWindow(Context context) {
        super(context);
        root = LayoutInflater.from(context).inflate(R.layout.dialog_arrow, null, false);
        container = root.findViewById(R.id.dialog_root_view);
        arrow = root.findViewById(R.id.tv_dialog);
        // A non-null background plus outside-touchable and focusable lets a tap outside the popup,
        // or Back, dismiss it.
        setBackgroundDrawable(new ColorDrawable());
        setOutsideTouchable(true);
        setFocusable(true);
    }

    @Override
    public void setContentView(View contentView) {
        ((ViewGroup) root.findViewById(R.id.view_dialog_container)).addView(contentView);
        super.setContentView(root);
    }

    public void setHorizontalMargin(int margin){
        this.horizontalMargin = margin;
        // The cast requires the frame's parent to be a LinearLayout.
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) container.getLayoutParams();
        param.setMarginStart(horizontalMargin);
        param.setMarginEnd(horizontalMargin);
        container.setLayoutParams(param);
    }

    @Override
    public void showAsDropDown(View anchor) {
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) arrow.getLayoutParams();
        // Needs a fixed arrow width in param.width; e.g. anchor 100, arrow 20, inset 10 gives an
        // end margin of 50 - 10 - 10 = 30.
        int margin = anchor.getWidth() / 2 - param.width / 2 - horizontalMargin;
        param.setMarginEnd(margin);
        super.showAsDropDown(anchor);
    }
}

package com.calvimex.appbase.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A vertical list's line between items only (none after the last), indented on both sides.
 */
public class DividerLine2 extends DividerLine {

    public int horizontalMarginRight;

    @Override
    protected boolean hasLine(RecyclerView parent, View child) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(child);
        return adapter != null && position != RecyclerView.NO_POSITION && position < adapter.getItemCount() - 1;
    }

    @Override
    protected int marginRight() {
        return horizontalMarginRight;
    }
}

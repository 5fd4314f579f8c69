/*
 * Item decoration that reserves size pixels after each item hasLine accepts, and paints a
 * rectangle with paint into that gap. getItemOffsets and onDraw both ask hasLine, and the vertical
 * drawing asks marginRight. A subclass that overrides them therefore changes the spacing and the
 * line together, without the two drifting apart.
 */
package com.calvimex.appbase.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A line of size pixels after every item of a list: under it in a vertical list, to its right in
 * a horizontal one (orientation as LinearLayoutManager's). horizontalMarginLeft indents it.
 */
public class DividerLine extends RecyclerView.ItemDecoration {

    public final Paint paint = new Paint();
    public int size = 1;
    public int horizontalMarginLeft;
    public int orientation;

    public DividerLine() {
        this(LinearLayoutManager.VERTICAL);
    }

    public DividerLine(int orientation) {
        this.orientation = orientation;
        // FILL makes drawRect paint a solid bar. The colour is left to the caller, through the
        // public paint.
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Whether a line follows this child; every item has one here.
     */
    protected boolean hasLine(RecyclerView parent, View child) {
        return true;
    }

    protected int marginRight() {
        return 0;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasLine(parent, view)) {
            // A child without a line gets no gap at all, so the next item sits flush against it.
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasLine(parent, child)) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The line starts below the child's bottom margin, which is the top of the gap
                // reserved in getItemOffsets.
                int top = child.getBottom() + params.bottomMargin;
                c.drawRect(parent.getPaddingLeft() + horizontalMarginLeft, top,
                        parent.getWidth() - parent.getPaddingRight() - marginRight(), top + size, paint);
            } else {
                int left = child.getRight() + params.rightMargin;
                // Horizontal-list lines span the parent's height inside its padding. Neither
                // horizontalMarginLeft nor marginRight applies to them.
                c.drawRect(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}

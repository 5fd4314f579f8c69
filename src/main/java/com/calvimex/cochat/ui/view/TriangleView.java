/*
 * Draws a filled, anti-aliased triangle with its apex at the top centre and its base along the
 * bottom edge, in a colour taken from the view's styled attributes or opaque black by default.
 */
package com.calvimex.cochat.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.calvimex.cochat.R;

public class TriangleView extends View {
    public Paint mPaint;
    public Path mPath;
    public int color = 0xff000000;

    public TriangleView(Context context) {
        super(context);
        init(context, null);
    }

    public TriangleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TriangleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public final void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TriangleView);
            // Index 0 is the first attribute of the TriangleView styleable; the colour is read
            // only here, so later changes to color do not reach mPaint.
            color = ta.getColor(0, 0xff000000);
            ta.recycle();
        }

        mPaint = new Paint();
        mPaint.setColor(color);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPath = new Path();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The path is rebuilt from the current size on every draw; with integer division a width
        // of 15 puts the apex at x = 7.
        mPath.reset();
        mPath.moveTo(0, getHeight());
        mPath.lineTo(getWidth() / 2, 0);
        mPath.lineTo(getWidth(), getHeight());
        mPath.close();
        canvas.drawPath(mPath, mPaint);
    }
}

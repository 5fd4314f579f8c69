package com.calvimex.cochat.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The letter index beside a contact list: A to Z and #, one above the other. A finger on it reports the
 * letter under it as it moves, and lifting the finger reports the end of the touch.
 */
public class SlideBar extends View {

    /** How the bar shows that it is being touched: DEFAULT not at all, RECT with a grey band behind the letters. */
    public enum STYLE { DEFAULT, RECT }

    public interface OnTouchLetterChangeListener {
        /** touched is false once the finger lifts; letter is the one under the finger (the last one when it lifts). */
        void onTouchLetterChange(boolean touched, String letter);
    }

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O",
            "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private STYLE chooseStyle = STYLE.DEFAULT;
    private OnTouchLetterChangeListener listener;
    private int chosen = -1;
    private boolean touched;

    public SlideBar(Context context) {
        this(context, null);
    }

    public SlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(11 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setChooseStyle(STYLE style) {
        chooseStyle = style;
        invalidate();
    }

    public void setOnTouchLetterChangeListener(OnTouchLetterChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (touched && chooseStyle == STYLE.RECT) {
            canvas.drawColor(0x33000000);
        }
        float cell = getHeight() / (float) LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setColor(i == chosen && touched ? Color.rgb(0x14, 0x7A, 0xE7) : Color.rgb(0x66, 0x66, 0x66));
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + (cell - paint.ascent() - paint.descent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (!touched || index != chosen) {
                    touched = true;
                    chosen = index;
                    if (listener != null) {
                        listener.onTouchLetterChange(true, LETTERS[index]);
                    }
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touched = false;
                if (listener != null) {
                    listener.onTouchLetterChange(false, LETTERS[Math.max(chosen, 0)]);
                }
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}

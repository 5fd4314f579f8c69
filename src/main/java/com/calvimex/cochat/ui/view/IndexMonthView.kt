/*
 * Draws each day cell of a month calendar built on the haibin calendarview MonthView. It paints a
 * filled circle behind the selected day, a lighter circle behind today when today is not selected,
 * a small dot near the bottom of days carrying a scheme, and the day number in a paint chosen by
 * the day's state. Sizes are turned from dp into whole pixels once in init. Every drawing hook
 * gets the cell's top-left x and y and finds the center from mItemWidth and mItemHeight.
 */
package com.calvimex.cochat.ui.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint

import com.haibin.calendarview.Calendar
import com.haibin.calendarview.MonthView
import com.smartcloud.cochat.R

import java.math.BigDecimal

open class IndexMonthView(context: Context) : MonthView(context) {



    var mSchemeBasicPaint = Paint()
    var mWeekendDayPaint = Paint()
    var mCurrentDayBackgroundPaint = Paint()

    var mPadding: Int = 0
    var circleRadius: Float
    var schemeCircleRadius: Float

    init {
        mSchemeBasicPaint.isAntiAlias = true
        mSchemeBasicPaint.style = Paint.Style.FILL
        mSchemeBasicPaint.textAlign = Paint.Align.CENTER
        mSchemeBasicPaint.color = -0xcccccd
        mSchemeBasicPaint.isFakeBoldText = true

        // Each size multiplies a dp value by the display density and rounds up to whole pixels. At
        // density 2.75, 4 dp gives exactly 11, while 18 dp gives 49.5, which becomes 50.
        mPadding = BigDecimal((4 * context.resources.displayMetrics.density).toDouble()).setScale(0, BigDecimal.ROUND_UP).toInt()
        BigDecimal((2 * context.resources.displayMetrics.density).toDouble()).setScale(0, BigDecimal.ROUND_UP).toInt()
        BigDecimal((8 * context.resources.displayMetrics.density).toDouble()).setScale(0, BigDecimal.ROUND_UP).toInt()
        circleRadius = BigDecimal((18 * context.resources.displayMetrics.density).toDouble()).setScale(0, BigDecimal.ROUND_UP).toInt().toFloat()
        //事件圆形
        schemeCircleRadius = BigDecimal((2 * context.resources.displayMetrics.density).toDouble()).setScale(0, BigDecimal.ROUND_UP).toInt().toFloat()
    }

    override fun initPaint() {
        mWeekendDayPaint.isAntiAlias = true
        mWeekendDayPaint.style = Paint.Style.FILL
        mWeekendDayPaint.textAlign = Paint.Align.CENTER
        mWeekendDayPaint.color = resources.getColor(R.color.text_color_999)
        // The weekend text size is copied from mCurDayTextPaint as it stands when initPaint runs,
        // so weekend numbers match today's size.
        mWeekendDayPaint.textSize = mCurDayTextPaint.textSize
        mWeekendDayPaint.isFakeBoldText = true


        // Today's number uses the ordinary current-month color; today is marked instead by the
        // background circle drawn in onDrawText.
        mCurDayTextPaint.color = mCurMonthTextPaint.color
        mSelectTextPaint.color = -0x1
        mSelectedPaint.color = resources.getColor(R.color.color_1f92d5)

        mCurrentDayBackgroundPaint.style = Paint.Style.FILL
        mCurrentDayBackgroundPaint.color = resources.getColor(R.color.color_a201f92d5)
    }

    override fun onDrawScheme(canvas: Canvas, calendar: Calendar, x: Int, y: Int) {
        // One paint is shared by all cells, so its color is reset from each day's schemeColor
        // before every dot.
        mSchemeBasicPaint.color = calendar.schemeColor
        // The dot is centered horizontally and sits mPadding pixels above the cell's bottom edge.
        canvas.drawCircle((x + mItemWidth / 2).toFloat(), (y + mItemHeight - mPadding).toFloat(), schemeCircleRadius, mSchemeBasicPaint)
    }

    override fun onDrawSelected(canvas: Canvas, calendar: Calendar, x: Int, y: Int, hasScheme: Boolean): Boolean {
        mSelectedPaint.style = Paint.Style.FILL
        canvas.drawCircle((x + mItemWidth / 2).toFloat(), (y + mItemHeight / 2).toFloat(), circleRadius, mSelectedPaint)
        return true
    }

    override fun onDrawText(canvas: Canvas, calendar: Calendar, x: Int, y: Int, hasScheme: Boolean, isSelected: Boolean) {
        // The center (cx, cy) with x=0, mItemWidth=100, y=200, mItemHeight=80 is (50, 240). The
        // number is drawn at baseline mTextBaseLine + y. Its paint is the first match among
        // selected, weekend, today and current month; any other day uses the other-month paint, so
        // a weekend today uses the weekend paint.
        val cx = x + mItemWidth / 2
        val cy = y + mItemHeight / 2


        // Today gets the lighter circle only when it is not selected, because the selected day
        // already has a circle of the same radius from onDrawSelected.
        if (!isSelected && calendar.isCurrentDay) {
            canvas.drawCircle(cx.toFloat(), cy.toFloat(), circleRadius, mCurrentDayBackgroundPaint)
        }

        //绘制中间文字
        canvas.drawText(calendar.day.toString(), cx.toFloat(), mTextBaseLine + y,
                if (isSelected) mSelectTextPaint
                else if (calendar.isWeekend) mWeekendDayPaint
                else if (calendar.isCurrentDay) mCurDayTextPaint
                else if (calendar.isCurrentMonth) mCurMonthTextPaint
                else mOtherMonthTextPaint)
    }

}

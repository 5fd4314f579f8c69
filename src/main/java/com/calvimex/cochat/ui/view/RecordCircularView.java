/*
 * Press-and-hold record button that draws an inner circle, an outer circle, a progress arc and the
 * elapsed seconds, and reports start, finish and cancel through OnRecordListener. Touch down
 * enlarges the ring and starts a timer thread that posts a message every 100 ms; the handler grows
 * mProgress on each one and finishes once countTime reaches maxRecordTime. A release after more
 * than 2 seconds also finishes. A shorter release shows a too-short toast, and both it and a
 * cancelled gesture call onCancel and reset. Finishing hides the view.
 */
package com.calvimex.cochat.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.smartcloud.cochat.R;

public class RecordCircularView extends View {

    public Paint mInCirclePaint;//内圆画笔
    public Paint mOutCirclePaint;//外圆画笔
    public Paint mRingPaint;//圆环画笔
    public Paint mTextPaint;//进度条中间的文字画笔

    public float mInRadius;//内圆半径
    public float mOutRadius;//外圆半径
    public float mRingRadius;//圆环半径
    public float mStrokeWidth; //画笔宽度

    public int mInCircleColor;//内圆颜色
    public int mOutCircleColor;//外圆颜色
    public int mRingColor;//圆环颜色

    public int mXCenter;//X轴中点坐标
    public int mYCenter;//Y轴中点坐标

    public float mTxtHeight;//进度条中间文字高度
    public float mTxtWidth;//进度条中间文字跨度
    public boolean isRecording = false;//判断是否开始录制

    public int maxRecordTime = 30; // 最大录制时间，默认30s

    public float mProgress;//进度条当前进度
    public float countTime;//录制开始计时
    public boolean isFinishRecord = false;//判断是否结束录制

    /**
     * Progress per 100 ms tick on a 0 to 100 scale: 10000 / (30 * 1000) = 1/3, so 300 ticks, or 30
     * seconds, fill the circle. It comes from the initial 30, and setMaxRecordTime recomputes it.
     */
    public float increaseProgress = 10000f / (maxRecordTime * 1000f);//进度条增长单位

    // 开始半径
    public float mInStartRadius;//内圆半径
    public float mOutStartRadius;//外圆半径

    public RectF oval = new RectF();
    public OnRecordListener mOnRecordListener;
    /**
     * volatile so that a running timer loop sees a newer thread assigned from the UI thread and
     * stops.
     */
    private volatile Thread mTimerThread;

    /**
     * Built with no Looper argument, so it runs on the thread that creates the view. Below
     * maxRecordTime, only what == 1 redraws and advances progress; at or past it, the finish steps
     * run once, guarded by isFinishRecord.
     */
    public Handler handle = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            if (countTime < maxRecordTime) {
                if (msg.what == 1) {
                    postInvalidate();
                    mProgress += increaseProgress;
                }
            } else {
                if (!isFinishRecord) {
                    isFinishRecord = true;
                    // 恢复初始默认值
                    mInRadius = mInStartRadius;
                    mOutRadius = mOutStartRadius;
                    isRecording = false;

                    // 回调接口
                    if (null != mOnRecordListener)
                        mOnRecordListener.onFinishRecord();

                    // 隐藏
                    setVisibility(GONE);
                }
            }
        }
    };

    public RecordCircularView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Styleable entries are read by index: 0 inner color, 1 outer color, 2 inner radius, 3
        // ring color, 4 stroke width.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, com.calvimex.cochat.R.styleable.RecordCircularView, 0, 0);

        // 半径
        mInStartRadius = mInRadius = typedArray.getDimension(2, 25);
        // With the defaults, inner radius 25 and stroke 10, the outer radius becomes 35 and the
        // ring radius 30.
        mStrokeWidth = typedArray.getDimension(4, 10);

        // 颜色
        mInCircleColor = typedArray.getColor(0, Color.WHITE);
        mOutCircleColor = typedArray.getColor(1, 0xA0FFFFFF);
        mRingColor = typedArray.getColor(3, Color.GREEN);

        // 外半径
        mOutStartRadius = mOutRadius = mInRadius + mStrokeWidth;

        // 圆环半径
        mRingRadius = mInRadius + (mStrokeWidth / 2);


        // 初始化笔
        mInCirclePaint = new Paint();
        mInCirclePaint.setAntiAlias(true);
        mInCirclePaint.setColor(mInCircleColor);
        mInCirclePaint.setStyle(Paint.Style.FILL);

        mOutCirclePaint = new Paint();
        mOutCirclePaint.setAntiAlias(true);
        mOutCirclePaint.setColor(mOutCircleColor);
        mOutCirclePaint.setStyle(Paint.Style.FILL);

        mRingPaint = new Paint();
        mRingPaint.setAntiAlias(true);
        mRingPaint.setColor(mRingColor);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mRingPaint.setStrokeWidth(mStrokeWidth / 3);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setARGB(255, 0, 0, 0);
        mTextPaint.setTextSize(mInRadius / 2);
        Paint.FontMetrics fm = mTextPaint.getFontMetrics();
        // onDraw lowers the text baseline by a quarter of this height to sit the seconds near the
        // center.
        mTxtHeight = (int) Math.ceil(fm.descent - fm.ascent);
        typedArray.recycle();

        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // From the defaults, the inner radius drops to 18.75, the outer rises to
                        // 43.75 and the ring moves out to 41.25, just inside the outer circle.
                        isRecording = true;
                        // 减小内圆半径
                        mInRadius -= mInRadius / 4;
                        // 增大外圆半径
                        mOutRadius += mOutRadius / 4;
                        // 设置圆环半径
                        mRingRadius = mOutRadius - mStrokeWidth / 4;
                        if (null != mOnRecordListener)
                            mOnRecordListener.onStarRecord();

                        // Replacing mTimerThread makes any earlier timer loop exit, since each
                        // loop runs only while it is the current thread.
                        mTimerThread = new Thread(() -> runRecordTimer());
                        mTimerThread.start();
                        break;
                    case MotionEvent.ACTION_UP:
                        // countTime is in seconds. The isFinishRecord check keeps this from
                        // repeating a finish the handler already did at maxRecordTime.
                        if (countTime > 2.0f) {
                            if (!isFinishRecord) {
                                isFinishRecord = true;
                                // 恢复初始默认值
                                mInRadius = mInStartRadius;
                                mOutRadius = mOutStartRadius;
                                isRecording = false;

                                // 回调接口
                                if (null != mOnRecordListener) mOnRecordListener.onFinishRecord();

                                // 隐藏
                                setVisibility(GONE);
                            }
                        } else {
                            if (!isFinishRecord) {
                                Toast.makeText(getContext(), R.string.err_video_length_too_short, Toast.LENGTH_SHORT).show();

                                if (null != mOnRecordListener) mOnRecordListener.onCancel();

                                resetRecordState();
                            }
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        if (!isFinishRecord) {
                            if (null != mOnRecordListener) mOnRecordListener.onCancel();

                            resetRecordState();
                        }
                        break;
                    default:
                        // Other actions, such as moves, return false and are left to the view's
                        // own touch handling.
                        return false;
                }

                return true;
            }
        });
    }

    public int getMaxRecordTime() {
        return maxRecordTime;
    }

    /**
     * 计时器
     */
    private void runRecordTimer() {
        // Each pass sends message 1, sleeps 100 ms, then adds 0.1 s only if this is still the
        // current thread, so a replaced thread does not double the count. The loop ends once
        // isRecording goes false.
        while (isRecording && Thread.currentThread() == mTimerThread) {//判断是否开始录制
            handle.sendEmptyMessage(1);
            SystemClock.sleep(100);
            if (Thread.currentThread() == mTimerThread) countTime = countTime + 0.1f;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // 获取中点坐标
        mXCenter = getWidth() / 2;
        mYCenter = getHeight() / 2;

        // 绘制内圆
        canvas.drawCircle(mXCenter, mYCenter, mInRadius, mInCirclePaint);

        // 绘制外圆
        canvas.drawCircle(mXCenter, mYCenter, mOutRadius, mOutCirclePaint);

        if (mProgress >= 0) {
            // 绘制半圆环
            oval.left = mXCenter - mRingRadius;
            oval.top = mYCenter - mRingRadius;
            oval.right = mXCenter - mRingRadius + mRingRadius * 2;
            oval.bottom = mYCenter - mRingRadius + mRingRadius * 2;
            // The sweep starts at the top (-90 degrees) and runs clockwise: progress 50 gives 180
            // degrees.
            canvas.drawArc(oval, -90, 360f * (mProgress / 100f), false, mRingPaint);

            // Rounds to the nearest second: 2.4 shows 2s, and 2.5 shows 3s.
            int txtProgress = (int) (countTime + 0.5);
            // 绘制进度文本
            String text = txtProgress + "s";
            mTxtWidth = mTextPaint.measureText(text, 0, text.length());

            canvas.drawText(text, mXCenter - mTxtWidth / 2, mYCenter + mTxtHeight / 4, mTextPaint);
        }
    }

    /**
     * 恢复录制
     */
    public void resetRecordState() {
        // Clears the counters, restores the starting inner and outer radii and both flags, then
        // redraws and shows the view again, ready for another press.
        mProgress = 0;
        countTime = 0;
        // 恢复初始默认值
        mInRadius = mInStartRadius;
        mOutRadius = mOutStartRadius;
        isFinishRecord = false;
        isRecording = false;

        postInvalidate();

        setVisibility(VISIBLE);
    }

    public void setMaxRecordTime(int maxRecordTime) {
        this.maxRecordTime = maxRecordTime;
        // For example, 15 seconds gives 10000 / 15000, about 0.667 per tick, which still fills the
        // circle after 150 ticks.
        this.increaseProgress = 10000f / (maxRecordTime * 1000f);
    }

    public void setOnRecordListener(OnRecordListener recordListener) {
        this.mOnRecordListener = recordListener;
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
        postInvalidate();
    }

    /**
     * 对外录制行为接口类
     */
    public interface OnRecordListener {

        void onStarRecord();

        /**
         * Called once per recording, from the handler at maxRecordTime or from a release after
         * more than 2 seconds.
         */
        void onFinishRecord();

        /**
         * Called on a release of 2 seconds or less, or on a cancelled gesture, unless the
         * recording has already finished.
         */
        void onCancel();

    }

}

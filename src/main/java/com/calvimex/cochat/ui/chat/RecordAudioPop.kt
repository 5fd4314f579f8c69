/*
 * Shows a centred, focusable popup whose press button drives a RecordAudioUtil: touch events go to
 * start, moveOutside, stop and cancel, and the recorder's popListener callbacks write the hint,
 * volume bar and seconds back into the popup's views. A cancelled or finished clip dismisses the
 * popup, and the dismiss listener destroys the recorder, which also disarms it. A press starts
 * nothing until the recorder has been armed with STARTRECORD.
 */
package com.calvimex.cochat.ui.chat

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.ProgressBar
import android.widget.TextView
import com.smartcloud.cochat.R

/**
 * The chat's hold-to-talk popup (pop_record_audio). Holding its button records a voice clip to
 * path; releasing on the button ends it, sliding up off the button and releasing cancels it. The
 * popup closes once the clip ends or is cancelled; dismissing it cancels a recording in progress.
 */
class RecordAudioPop(context: Context, path: String) : PopupWindow(
        LayoutInflater.from(context).inflate(R.layout.pop_record_audio, null),
        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true) {

    /**
     * A listener set through setOnRecordChuangListener hears each event after popListener.
     */
    val mRecorder = RecordAudioUtil(path)

    private val anchor = (context as Activity).window.decorView
    private val timeTv = contentView.findViewById<TextView>(R.id.record_audio_time_tv)!!
    private val volumePb = contentView.findViewById<ProgressBar>(R.id.record_audio_volume_pb)!!
    private val hintTv = contentView.findViewById<TextView>(R.id.record_audio_hint_tv)!!
    private val pressTv = contentView.findViewById<TextView>(R.id.record_audio_press_tv)!!

    init {
        isOutsideTouchable = true
        mRecorder.popListener = object : RecordAudioUtil.OnRecordChuangListener {
            override fun onRecordStart() {
                hintTv.setText(R.string.chat_str_record_release)
            }

            override fun onBegin(currDb: Int, currTime: Int) {
                // currDb is 20·log10 of the recorder's amplitude, or 0 when the amplitude is 1 or
                // less; an amplitude of 1000 gives 60.
                volumePb.progress = currDb
                // currTime is rounded to the nearest second: 1.4 s held shows 1, and 1.5 s shows
                // 2.
                timeTv.text = context.getString(R.string.chat_str_record_seconds, currTime)
            }

            override fun onCancel() {
                // Dismissing runs destroy, whose cancel finds the recorder already released and
                // returns early, so onCancel is not heard twice.
                dismiss()
            }

            override fun onPause() {
                hintTv.setText(R.string.chat_str_record_cancel)
            }

            override fun onSpeak(currTime: Int) {
                hintTv.setText(R.string.chat_str_record_release)
            }

            override fun onDestroy() {
            }

            override fun onPermission() {
                hintTv.setText(R.string.chat_str_record_no_mic)
            }

            override fun onSuccessful(recordTime: Int) {
                dismiss()
            }
        }
        pressTv.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    v.isPressed = true
                    mRecorder.start()
                }
                // y is relative to the button, so a negative y means the finger is above its top
                // edge; moveOutside reports only a change of side.
                MotionEvent.ACTION_MOVE -> mRecorder.moveOutside(event.y < 0)
                MotionEvent.ACTION_UP -> {
                    v.isPressed = false
                    if (event.y < 0) mRecorder.cancel() else mRecorder.stop()
                }
                MotionEvent.ACTION_CANCEL -> {
                    v.isPressed = false
                    mRecorder.cancel()
                }
            }
            // Consuming every event keeps the MOVE, UP and CANCEL of the gesture coming to this
            // button.
            true
        }
        setOnDismissListener { mRecorder.destroy() }
    }

    fun show() {
        showAtLocation(anchor, Gravity.CENTER, 0, 0)
    }
}

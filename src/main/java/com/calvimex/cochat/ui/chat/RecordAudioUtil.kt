package com.calvimex.cochat.ui.chat

import android.media.MediaRecorder
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.io.File

/**
 * Records one voice clip (AAC) with MediaRecorder to the path it is given and tells its listeners
 * how the recording goes. STARTRECORD arms it; RecordAudioPop then starts, ends or cancels the
 * recording as its button is held, released or slid off.
 */
class RecordAudioUtil(private val path: String) {

    interface OnRecordChuangListener {
        /** The microphone records. */
        fun onRecordStart()

        /** About ten times a second while recording: the input level in dB and the seconds so far. */
        fun onBegin(currDb: Int, currTime: Int)

        /** The recording was dropped and its file deleted. */
        fun onCancel()

        /** The finger left the button: releasing it now cancels. */
        fun onPause()

        /** The finger is back on the button: releasing it now ends the recording. */
        fun onSpeak(currTime: Int)

        /** The recorder was let go with its popup. */
        fun onDestroy()

        /** The microphone could not be opened (no permission, or in use). */
        fun onPermission()

        /** The recording ended; its length in whole seconds, 0 when nothing was recorded. */
        fun onSuccessful(recordTime: Int)
    }

    companion object {
        /** Arms the recorder: holding the popup's button records. */
        const val STARTRECORD = 1

        /** A recording ends by itself after this many seconds. */
        const val MAX_SECONDS = 60
    }

    private var listener: OnRecordChuangListener? = null

    /** RecordAudioPop's own listener, told before the caller's. */
    var popListener: OnRecordChuangListener? = null

    private var recorder: MediaRecorder? = null
    private var armed = false
    private var outside = false
    private var startTime = 0L
    private val handler = Handler(Looper.getMainLooper())

    private val tick = object : Runnable {
        override fun run() {
            val r = recorder ?: return
            val amplitude = try {
                r.maxAmplitude
            } catch (e: RuntimeException) {
                0
            }
            val db = if (amplitude > 1) (20 * Math.log10(amplitude.toDouble())).toInt() else 0
            val seconds = seconds()
            each { it.onBegin(db, seconds) }
            if (seconds >= MAX_SECONDS) stop() else handler.postDelayed(this, 100)
        }
    }

    fun setOnRecordChuangListener(listener: OnRecordChuangListener): RecordAudioUtil {
        this.listener = listener
        return this
    }

    fun startRecordChuangListener(action: Int) {
        armed = action == STARTRECORD
    }

    /** Starts recording when armed and not recording yet. */
    fun start() {
        if (!armed || recorder != null) return
        File(path).parentFile?.mkdirs()
        val r = MediaRecorder()
        try {
            r.setAudioSource(MediaRecorder.AudioSource.MIC)
            r.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS)
            r.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            r.setOutputFile(path)
            r.prepare()
            r.start()
        } catch (e: Exception) {
            r.release()
            each { it.onPermission() }
            return
        }
        recorder = r
        outside = false
        startTime = SystemClock.elapsedRealtime()
        each { it.onRecordStart() }
        handler.post(tick)
    }

    /** Tells whether the finger is off the button, so that releasing it cancels. */
    fun moveOutside(isOutside: Boolean) {
        if (recorder == null || isOutside == outside) return
        outside = isOutside
        if (isOutside) each { it.onPause() } else each { it.onSpeak(seconds()) }
    }

    /** Ends the recording and keeps its file. */
    fun stop() {
        var seconds = seconds()
        val r = release() ?: return
        try {
            r.stop()
        } catch (e: RuntimeException) {
            // Stopped before any audio was taken: there is no clip.
            File(path).delete()
            seconds = 0
        }
        r.release()
        each { it.onSuccessful(seconds) }
    }

    /** Drops the recording and its file. */
    fun cancel() {
        val r = release() ?: return
        try {
            r.stop()
        } catch (e: RuntimeException) {
        }
        r.release()
        File(path).delete()
        each { it.onCancel() }
    }

    /** Cancels a recording in progress and disarms. */
    fun destroy() {
        cancel()
        armed = false
        each { it.onDestroy() }
    }

    private fun release(): MediaRecorder? {
        val r = recorder ?: return null
        recorder = null
        handler.removeCallbacks(tick)
        return r
    }

    private fun seconds() = ((SystemClock.elapsedRealtime() - startTime + 500) / 1000).toInt()

    private fun each(call: (OnRecordChuangListener) -> Unit) {
        popListener?.let(call)
        listener?.let(call)
    }
}

/*
 * Records one video clip to a file path given by the caller and returns that path once the user
 * accepts the take. The record view drives the camera: starting hides the top controls and begins
 * capture, finishing stops it, and the camera's taken-video callback then shows the cancel,
 * confirm and play buttons. Cancel, from either the record view or the cancel button, deletes the
 * file and restores the initial layout. The isCanceled flag is shared between the record listener
 * and the camera listener so that a stopped, cancelled capture does not show the review buttons.
 */
package com.calvimex.cochat.ui.video

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.app.AppCompatActivity
import com.calvimex.cochat.util.ResourcesFlusher
import android.view.View
import android.view.WindowManager
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.TextView

import com.calvimex.cochat.ui.view.RecordCircularView
import com.otaliastudios.cameraview.Audio
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.CameraView
import com.otaliastudios.cameraview.Facing
import com.otaliastudios.cameraview.SessionType
import com.otaliastudios.cameraview.VideoQuality
import com.otaliastudios.cameraview.WhiteBalance
import com.smartcloud.cochat.R

import java.io.File

class VideoRecordActivity : AppCompatActivity(), View.OnClickListener {

    /**
     * Passed to the record view as its maximum record time.
     */
    val MAX_DURATION_IN_SECOND = 30
    /**
     * Set once in onCreate from the launching intent; the same path is written by the camera and
     * handed back on confirm.
     */
    lateinit var mVideoPath: String
    /**
     * Set by onCancel and cleared by onFinishRecord, and read in onVideoTaken, which may run after
     * the capture is stopped.
     */
    var isCanceled = false

    override fun onClick(v: View) {
        when (v.id) {
            R.id.header_back_iv -> {
                finish()
            }
            R.id.video_record_cancel_iv -> {
                restoreRecordState()
            }
            R.id.video_record_confirm_iv -> {
                val intent = Intent()
                // The result carries back the very path the caller supplied, not a new one.
                intent.putExtra("recordVideoPath", mVideoPath)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
            R.id.video_record_play_iv -> {
                val file = File(mVideoPath)
                // Despite its name this holds a MIME type looked up from the text after the last
                // dot, e.g. "clip.mp4" gives "mp4"; a name without a dot gives index -1 + 1 = 0,
                // so the whole name is used as the extension.
                val extension = MimeTypeMap.getSingleton()
                    .getMimeTypeFromExtension(
                        file.name.substring(file.name.lastIndexOf(".") + 1)
                    )
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                // From N on, a plain file URI cannot be shared with another app, so a URI from
                // ResourcesFlusher is sent with a read grant instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    val uri = ResourcesFlusher.getUriForFile(this, file)
                    intent.setDataAndType(uri, extension)
                } else {
                    intent.setDataAndType(Uri.fromFile(file), extension)
                }
                startActivity(intent)
            }
            R.id.video_record_camera_iv -> {
                val cameraView = findViewById<CameraView>(R.id.video_record_sv)
                // Only BACK and FRONT are toggled; any other facing value is left unchanged.
                when (cameraView.facing) {
                    Facing.BACK -> cameraView.facing = Facing.FRONT
                    Facing.FRONT -> cameraView.facing = Facing.BACK
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_video_record)

        // A missing extra becomes empty and closes the screen before any camera setup, since there
        // is nowhere to record.
        mVideoPath = intent.getStringExtra("recordVideoPath") ?: ""
        if (mVideoPath.isEmpty()) {
            finish()
            return
        }

        val record = findViewById<RecordCircularView>(R.id.video_record_play_rcv)
        record.setMaxRecordTime(MAX_DURATION_IN_SECOND)
        val video = findViewById<CameraView>(R.id.video_record_sv)
        // Binding to this lifecycle lets the camera view open and close itself with the activity.
        video.setLifecycleOwner(this)
        video.sessionType = SessionType.VIDEO
        video.videoQuality = VideoQuality.MAX_720P
        video.audio = Audio.ON
        video.whiteBalance = WhiteBalance.AUTO
        video.addCameraListener(object : CameraListener() {
            // A finished take (not a cancelled one) shows the review buttons; the record button
            // has hidden itself.
            override fun onVideoTaken(video: File) {
                // Suppresses the review buttons for a take that was stopped by cancel; its file
                // has already been deleted by restoreRecordState.
                if (isCanceled) return
                findViewById<ImageView>(R.id.video_record_cancel_iv).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.video_record_confirm_iv).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.video_record_play_iv).visibility = View.VISIBLE
            }
        })
        record.setOnRecordListener(object : RecordCircularView.OnRecordListener {
            override fun onCancel() {
                // The flag must be set before stopping so the taken-video callback sees it.
                isCanceled = true
                findViewById<CameraView>(R.id.video_record_sv).stopCapturingVideo()
                restoreRecordState()
            }

            // Controls are hidden before capture starts, and each take overwrites the same file.
            override fun onStarRecord() {
                showRecordState()
                findViewById<CameraView>(R.id.video_record_sv).startCapturingVideo(File(mVideoPath))
            }

            override fun onFinishRecord() {
                // Clearing the flag here lets a new take show the review buttons after an earlier
                // cancel.
                isCanceled = false
                findViewById<CameraView>(R.id.video_record_sv).stopCapturingVideo()
            }
        })

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            val decorView = findViewById<CameraView>(R.id.video_record_sv)
            // The base margins are read once, outside the listener, so repeated inset passes add
            // the inset to the original value instead of piling it up.
            val backBaseTopMargin = (findViewById<ImageView>(R.id.header_back_iv).layoutParams as ConstraintLayout.LayoutParams).topMargin
            val cameraBaseTopMargin = (findViewById<ImageView>(R.id.video_record_camera_iv).layoutParams as ConstraintLayout.LayoutParams).topMargin
            // Push the top icons below the display cutout
            decorView.setOnApplyWindowInsetsListener { v, insets ->
                val cutout = v.rootWindowInsets.displayCutout
                if (null != cutout) {
                    val safeInsetTop = cutout.safeInsetTop
                    val taskIcon = findViewById<ImageView>(R.id.header_back_iv)
                    val cropItemLayoutParam = taskIcon.layoutParams as ConstraintLayout.LayoutParams
                    // The safe inset is added to the layout's original margin, so 24 px plus an 80 px inset
                    // gives 104 px.
                    cropItemLayoutParam.topMargin = backBaseTopMargin + safeInsetTop
                    val cameraIcon = findViewById<ImageView>(R.id.video_record_camera_iv)
                    val maskLayoutParams = cameraIcon.layoutParams as ConstraintLayout.LayoutParams
                    maskLayoutParams.topMargin = cameraBaseTopMargin + safeInsetTop
                }
                // The insets are still passed to the view's default handling after the margins are
                // adjusted.
                v.onApplyWindowInsets(insets)
            }
        }
    }

    /**
     * Hides the back, camera-switch and tip views while recording.
     */
    private fun showRecordState() {
        findViewById<ImageView>(R.id.header_back_iv).visibility = View.GONE
        findViewById<ImageView>(R.id.video_record_camera_iv).visibility = View.GONE
        findViewById<TextView>(R.id.video_record_tips_tv).visibility = View.GONE
    }

    /**
     * Discards the current take by deleting its file, resets the record view, and returns every
     * control to its pre-recording visibility; it is used both for cancel during recording and for
     * rejecting a finished take.
     */
    fun restoreRecordState() {
        if (File(mVideoPath).exists()) {
            File(mVideoPath).delete()
        }
        findViewById<RecordCircularView>(R.id.video_record_play_rcv).resetRecordState()
        findViewById<ImageView>(R.id.header_back_iv).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.video_record_camera_iv).visibility = View.VISIBLE
        findViewById<TextView>(R.id.video_record_tips_tv).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.video_record_cancel_iv).visibility = View.GONE
        findViewById<ImageView>(R.id.video_record_confirm_iv).visibility = View.GONE
        findViewById<ImageView>(R.id.video_record_play_iv).visibility = View.GONE
        findViewById<RecordCircularView>(R.id.video_record_play_rcv).visibility = View.VISIBLE
    }
}

/*
 * Plays one video full screen, from a local path or from a remote URL downloaded first.
 * prepareOnCreate sets window features. initView reads the intent extras, sets the shared-element
 * transition name, and on API 28+ moves the video and back button below the display cutout. A
 * local file, or a download that is already complete, plays at once. Otherwise a spinner shows and
 * a DownloadListener3 registered with DownloadFileManager calls play when the download completes,
 * and onDestroy removes that listener. play wires the VideoView to this activity as its prepared,
 * completion and error listener. On error the activity shows a toast and closes.
 */
package com.calvimex.cochat.ui.video

import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.view.ViewCompat
import android.view.DisplayCutout
import android.view.View
import android.view.Window
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.VideoView

import com.calvimex.chatbase.DownloadFileManager
import com.calvimex.cochat.base.CBaseActivity
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.StatusUtil
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener3
import com.smartcloud.cochat.R

import java.io.File

class VideoPlayActivity : CBaseActivity(), MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener {
    /**
     * Assigned only in play. onPrepared and onCompletion are registered in that same method, so
     * they never see it uninitialised.
     */
    lateinit var mediaController: MediaController

    /**
     * Kept so onDestroy can detach the listener from this task.
     */
    var task: DownloadTask? = null
    /**
     * Reused if already set, otherwise created on first enqueue and stored for removal in
     * onDestroy.
     */
    var downloadListener3: DownloadListener3? = null

    override fun initView(savedInstanceState: Bundle?) {
        setDarkStatusIcon(false)
        // A missing extra becomes "" and takes the error path below.
        val videoPath: String = intent.getStringExtra("recordVideoPath") ?: ""
        val fileName = intent.getStringExtra("recordVideoName")
        if (videoPath.isEmpty()) {
            showToast(R.string.video_path_err)
            finish()
            return
        }
        // The transition name comes from an extra whose key is a string resource. The video view
        // therefore carries the name the launching screen passed.
        ViewCompat.setTransitionName(findViewById(R.id.video_play_vv), intent.getStringExtra(getString(R.string.trans_preview_image)))

        // Applies from API 20 up, letting the layout draw under the status bar.
        if (Build.VERSION.SDK_INT > 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }

        if (Build.VERSION.SDK_INT >= 28) {
            val lp: WindowManager.LayoutParams = window.attributes
            // Lets the window extend into the cutout area, so the margins below must push content
            // clear of it.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES

            // Push the video and back button below the display cutout
            val videoBaseTop: Int = (findViewById<VideoView>(R.id.video_play_vv).layoutParams as FrameLayout.LayoutParams).topMargin
            val backBaseTop: Int = (findViewById<ImageView>(R.id.header_back_iv).layoutParams as FrameLayout.LayoutParams).topMargin
            findViewById<VideoView>(R.id.video_play_vv).setOnApplyWindowInsetsListener(
                object : View.OnApplyWindowInsetsListener {
                    override fun onApplyWindowInsets(v: View, insets: WindowInsets): WindowInsets {
                        val windowInsets: WindowInsets = v.rootWindowInsets
                        val displayCutout: DisplayCutout? = windowInsets.displayCutout
                        if (displayCutout != null) {
                            val top: Int = displayCutout.safeInsetTop
                            val rootViewLp: FrameLayout.LayoutParams = findViewById<VideoView>(R.id.video_play_vv).layoutParams as FrameLayout.LayoutParams
                            rootViewLp.topMargin = videoBaseTop + top

                            val lp: FrameLayout.LayoutParams = findViewById<ImageView>(R.id.header_back_iv).layoutParams as FrameLayout.LayoutParams
                            lp.topMargin = backBaseTop + top
                        }
                        // Hands the insets on to the view's default handling after the margins are
                        // adjusted.
                        return v.onApplyWindowInsets(insets)
                    }
                }
            )
        }

        // The "http" prefix also matches https URLs.
        if (videoPath.startsWith("http")) {
            task = DownloadFileManager.SingletonHolder.INSTANCE.getDownloadTask(videoPath, fileName)
            // When the manager returns no task, neither branch runs and no playback starts.
            if (task != null) {
                when (StatusUtil.getStatus(task!!)) {
                    StatusUtil.Status.COMPLETED -> {
                        // The finished download's local file is played instead of streaming the
                        // URL.
                        val uri: Uri = Uri.fromFile(task!!.file)
                        play(uri)
                    }
                    else -> {
                        findViewById<ProgressBar>(R.id.video_loading_pb).visibility = View.VISIBLE
                        // Of all the callbacks, only completed acts, calling play with the
                        // downloaded file.
                        DownloadFileManager.SingletonHolder.INSTANCE.enqueueTaskWithUnifiedListener(task!!, downloadListener3 ?:
                        object : DownloadListener3() {

                            override fun canceled(task: DownloadTask) {
                            }

                            override fun completed(task: DownloadTask) {
                                val uri: Uri = Uri.fromFile(task.file)
                                play(uri)
                            }

                            override fun connected(task: DownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long) {
                            }

                            override fun error(task: DownloadTask, e: Exception) {
                            }

                            override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
                            }

                            override fun retry(task: DownloadTask, cause: ResumeFailedCause) {
                            }

                            override fun started(task: DownloadTask) {
                            }

                            override fun warn(task: DownloadTask) {
                            }
                        }.also { downloadListener3 = it })
                    }
                }
            }
        } else {
            val uri: Uri = Uri.fromFile(File(videoPath))
            play(uri)
        }
    }

    override fun onCompletion(mp: MediaPlayer) {
        // 30*1000 = 30000 ms, so the controls stay visible for 30 seconds after playback ends.
        mediaController.show(30*1000)
    }

    /**
     * Only runs when a download task was created. downloadListener3 is still null if the task was
     * already complete.
     */
    override fun onDestroy() {
        super.onDestroy()
        task?.let {
            DownloadFileManager.SingletonHolder.INSTANCE.removeTaskUnifiedListener(it, downloadListener3)
        }
    }

    /**
     * Returning true tells the player the error is handled.
     */
    override fun onError(mp: MediaPlayer, what: Int, extra: Int): Boolean {
        showToast(R.string.video_path_err)
        finish()
        return true
    }

    override fun onPrepared(mp: MediaPlayer) {
        // Playback is started again here once preparation completes, alongside the start call in
        // play.
        findViewById<VideoView>(R.id.video_play_vv).start()
        mediaController.show()
    }

    fun play(videoUri: Uri) {
        findViewById<ProgressBar>(R.id.video_loading_pb).visibility = View.GONE
        findViewById<VideoView>(R.id.video_play_vv).setVideoURI(videoUri)
        findViewById<VideoView>(R.id.video_play_vv).start()
        // A new controller is created on each play call and attached to the video view.
        mediaController = MediaController(this)
        findViewById<VideoView>(R.id.video_play_vv).setMediaController(mediaController)
        mediaController.show()
        findViewById<VideoView>(R.id.video_play_vv).setOnCompletionListener(this)
        findViewById<VideoView>(R.id.video_play_vv).setOnErrorListener(this)
        findViewById<VideoView>(R.id.video_play_vv).setOnPreparedListener(this)
    }

    override fun prepareOnCreate() {
        // Window.requestFeature only takes effect if called before the content view is set.
        window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video_play
    }
}

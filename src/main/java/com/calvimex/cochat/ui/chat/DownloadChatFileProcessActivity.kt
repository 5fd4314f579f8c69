/*
 * Shows download progress for one chat file and lets one button open, start, continue or cancel
 * it. initView reads a FileInfoBean from the intent. If its local path names an existing file, the
 * button just opens that file. Otherwise it gets a DownloadTask from the shared
 * DownloadFileManager, sets the bar and button label from okdownload's stored status, and lets
 * initAction choose the click action. One lazily built DownloadListener3 is attached, enqueued and
 * finally removed in onDestroy, and its callbacks keep the bar, size text and label in step.
 */
package com.calvimex.cochat.ui.chat

import android.os.Bundle
import com.calvimex.cochat.util.ResourcesFlusher
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.calvimex.appbase.utils.FileTypeUtils
import com.calvimex.appbase.utils.PathUtil
import com.calvimex.chatbase.DownloadFileManager
import com.calvimex.chatbase.bean.FileInfoBean
import com.calvimex.cochat.R.id.dc_file_logo_iv
import com.calvimex.cochat.R.id.dc_file_name_tv
import com.calvimex.cochat.R.id.dc_file_open_bt
import com.calvimex.cochat.R.id.dc_file_progress_pb
import com.calvimex.cochat.R.id.dc_file_size_tv
import com.calvimex.cochat.base.CBaseActivity
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.StatusUtil
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.listener.DownloadListener3
import com.smartcloud.cochat.R
import java.io.File

/**
 * 下载聊天文件的进度详情展示
 */
class DownloadChatFileProcessActivity : CBaseActivity() {
    /**
     * Task for the remote file; stays null when the file is already local or the manager returns
     * none, and initAction reads it only on the remote path, where it was set.
     */
    private var task: DownloadTask? = null
    /**
     * Taken from the intent; when true, initAction starts the download at once if okdownload
     * reports IDLE or UNKNOWN.
     */
    private var autoStart = false
    /**
     * Cache behind the downloadListener getter, so the object attached, enqueued and later removed
     * in onDestroy is one and the same.
     */
    private var downloadListener3: DownloadListener3? = null

    override fun getLayoutId(): Int
        = R.layout.activity_download_chat_file

    override fun initView(savedInstanceState: Bundle?) {
        // Without this extra the screen finishes at once in the else branch below.
        val fileInfo = intent.getParcelableExtra<FileInfoBean>("intent_extra_download_share_file")
        autoStart = intent.getBooleanExtra("intent_extra_download_auto_start", false)
        if (fileInfo != null) {
            findViewById<TextView>(dc_file_name_tv).text = fileInfo.fileName
            findViewById<TextView>(dc_file_size_tv).text = PathUtil.getFormatSize(fileInfo.fileLength)
            findViewById<ImageView>(dc_file_logo_iv).setImageResource(FileTypeUtils.getFileTypeIconWith(fileInfo.fileName))
            // A null or empty local path, or one whose file no longer exists, falls back to the
            // download task; only an existing file skips it.
            if (fileInfo.locPath.isNullOrEmpty() || !File(fileInfo.locPath).exists()) {
                task = DownloadFileManager.SingletonHolder.INSTANCE.getDownloadTask(fileInfo.fileUrl, fileInfo.fileName)
                if (task != null) {
                    // okdownload status for the task; it may be null, and that case is handled
                    // below like a download that has not started.
                    val status = StatusUtil.getStatus(task!!)
                    //任务完成
                    if (status === StatusUtil.Status.COMPLETED) {
                        findViewById<ProgressBar>(dc_file_progress_pb).progress = findViewById<ProgressBar>(dc_file_progress_pb).max
                        findViewById<Button>(dc_file_open_bt).setText(R.string.str_open)
                    } else {
                        // Attached before the stored offsets are read, so callbacks from a task
                        // that may already be running reach this screen.
                        DownloadFileManager.SingletonHolder.INSTANCE.attachListener(task, downloadListener)
                        // Breakpoint info okdownload kept from an earlier run; it lets the bar
                        // show the resumed share at once instead of starting at zero.
                        val results = StatusUtil.getCurrentInfo(task!!)
                        if (results != null) {
                            //使用本地缓存数据直接显示
                            calcProgressToView(results.totalOffset, results.totalLength)
                        }
                        if (status != null) {
                            when (status) {
                                StatusUtil.Status.RUNNING -> //正在下载中,user可以点击取消任务
                                    findViewById<Button>(dc_file_open_bt).setText(R.string.cancel)
                                StatusUtil.Status.IDLE -> //空闲状态，可继续下载
                                    findViewById<Button>(dc_file_open_bt).setText(R.string.str_continue)
                                else ->
                                    //当前未开始下载，user可以点击开始下载
                                    findViewById<Button>(dc_file_open_bt).setText(R.string.str_download)
                            }
                        } else {
                            findViewById<Button>(dc_file_open_bt).setText(R.string.str_download)
                        }
                    }
                    // The remote path always passes false, so each click checks the live task
                    // status rather than opening a file directly.
                    initAction(false, task!!.file!!)
                }
            } else {
                val file = File(fileInfo.locPath)
                findViewById<ProgressBar>(dc_file_progress_pb).progress = findViewById<ProgressBar>(dc_file_progress_pb).max
                findViewById<Button>(dc_file_open_bt).setText(R.string.str_open)
                initAction(true, file)
            }
        } else {
            finish()
        }
    }

    /**
     * Sets the one button's action. For a local file every click opens it. For a remote file each
     * click checks the status again: RUNNING cancels, COMPLETED opens task.file, and any other or
     * null status calls startTask. The label set earlier is only a hint, and the live status
     * decides.
     */
    fun initAction(isLocalFile: Boolean, file: File) {
        findViewById<Button>(dc_file_open_bt).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (isLocalFile) {
                    ResourcesFlusher.openFile(this@DownloadChatFileProcessActivity, file)
                } else {
                    val status = StatusUtil.getStatus(task!!)

                    if (status != null) {
                        when (status) {
                            StatusUtil.Status.RUNNING -> {
                                //当前正在下载，可点击取消
                                task!!.cancel()
                            }

                            StatusUtil.Status.COMPLETED -> {
                                //下载任务完成
                                ResourcesFlusher.openFile(this@DownloadChatFileProcessActivity, task!!.file)
                            }

                            else -> {
                                startTask()
                            }
                        }
                    } else {
                        startTask()
                    }
                }
            }
        })

        //自动开启下载时，在空闲或未知状态下直接开始下载
        if (autoStart && !isLocalFile) {
            // A running, completed or null status leaves the task alone here, and the user then
            // acts through the button.
            val status = StatusUtil.getStatus(task!!)
            if (status != null) {
                when (status) {
                    StatusUtil.Status.IDLE, StatusUtil.Status.UNKNOWN ->
                        startTask()
                    else -> {}
                }
            }
        }

    }

    /**
     * Enqueues through the manager with the cached listener; a null task does nothing.
     */
    fun startTask() {
        if (task != null) {
            DownloadFileManager.SingletonHolder.INSTANCE.enqueueTaskWithUnifiedListener(task, downloadListener)
        }
    }

    /**
     * Built on first access and cached in downloadListener3. The callbacks only touch the button
     * label, progress bar and size text: started shows cancel, canceled and error show continue,
     * and completed fills the bar and shows open.
     */
    val downloadListener: DownloadListener3
        get() {
            if (downloadListener3 == null) {
                downloadListener3 = object : DownloadListener3() {
                    override fun canceled(task: DownloadTask) {
                        //更新为继续下载状态
                        findViewById<Button>(dc_file_open_bt).setText(R.string.str_continue)
                    }

                    override fun completed(task: DownloadTask) {
                        //任务完成后显示打开按钮
                        findViewById<Button>(dc_file_open_bt).setText(R.string.str_open)

                        //进度条置为最大进度
                        findViewById<ProgressBar>(dc_file_progress_pb).progress = findViewById<ProgressBar>(dc_file_progress_pb).max
                        //更新为打开按钮状态
                        findViewById<Button>(dc_file_open_bt).setText(R.string.str_open)
                    }

                    override fun connected(task: DownloadTask, blockCount: Int, currentOffset: Long, totalLength: Long) {

                    }

                    override fun error(task: DownloadTask, e: Exception) {
                        // After a failure the label goes to continue, so the next click reaches
                        // startTask again.
                        showToast(R.string.download_err_try_again)
                        findViewById<Button>(dc_file_open_bt).setText(R.string.str_continue)
                    }

                    override fun progress(task: DownloadTask, currentOffset: Long, totalLength: Long) {
                        calcProgressToView(currentOffset, totalLength)
                    }

                    override fun retry(task: DownloadTask, cause: ResumeFailedCause) {

                    }

                    override fun started(task: DownloadTask) {
                        //下载中，可以取消
                        findViewById<Button>(dc_file_open_bt).setText(R.string.cancel)
                    }

                    override fun warn(task: DownloadTask) {

                    }
                }
            }
            return downloadListener3!!
        }

    /**
     * Scales bytes to the bar's max: 512 of 2048 bytes with a max of 100 gives 0.25 × 100 = 25.
     * With both values at zero the quotient is NaN, and toInt gives 0. The size text becomes
     * done/total, each formatted by PathUtil.getFormatSize.
     */
    fun calcProgressToView(currentOffset: Long, totalLength: Long) {
        val value = currentOffset.toFloat() / totalLength.toFloat() * findViewById<ProgressBar>(dc_file_progress_pb).max
        findViewById<ProgressBar>(dc_file_progress_pb).progress = value.toInt()
        findViewById<TextView>(dc_file_size_tv).text = PathUtil.getFormatSize(currentOffset) + "/" + PathUtil.getFormatSize(totalLength)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Hands the cached listener back to the manager for removal, the same instance given to
        // attachListener and enqueueTaskWithUnifiedListener.
        if (task != null) {
            //清除listener
            DownloadFileManager.SingletonHolder.INSTANCE.removeTaskUnifiedListener(task, downloadListener3)
        }
    }
}

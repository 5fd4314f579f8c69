/*
 * Lets a user fill in and submit a leave request. On start it loads the leave config, which
 * supplies fixed approvers, copy-to people and leave types; it fills the two person lists, enables
 * the submit button and restores start and end times saved earlier in preferences. Attachments
 * come from the file chooser, the photo album or the camera; each is uploaded through UploadHelper
 * and added to the front of the attachment list on success, and removing one deletes its uploaded
 * copy. Picking times runs calcLeaveTime, which trims seconds, shows the duration in hours and
 * saves both times once the span reaches an hour. Submit checks the fields in a fixed order, posts
 * them, clears the saved times and closes the screen on success.
 */
package com.calvimex.cochat.ui.app.approve.leave

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest
import com.alibaba.sdk.android.oss.model.ResumableUploadResult
import com.calvimex.appbase.callback.CommonCallback
import com.calvimex.appbase.imageloader.FinalImage
import com.calvimex.appbase.imageloader.IFinalImage
import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.utils.FileTypeUtils
import com.calvimex.appbase.utils.IPreferences
import com.calvimex.appbase.utils.JsonUtil
import com.calvimex.appbase.utils.PermissionUtil
import com.calvimex.appbase.utils.TimeUtils
import com.calvimex.appbase.view.ProgressDialogHandler
import com.calvimex.chatbase.bean.FileInfoBean
import com.calvimex.cochat.base.BaseDealImageActivity
import com.calvimex.cochat.base.image.DealImageConfig
import com.calvimex.cochat.base.image.PickPictureHelper
import com.calvimex.cochat.bean.UploadAttachmentBean
import com.calvimex.cochat.bean.approve.ApprovePersonBean
import com.calvimex.cochat.bean.approve.LeaveConfigBean
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.model.ApproveModel
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.ServerResponse
import com.calvimex.cochat.network.SimpleFlatMapConverter
import com.calvimex.cochat.network.StateFilter
import com.calvimex.cochat.network.upload.IUploadCallback
import com.calvimex.cochat.network.upload.UploadHelper
import com.calvimex.cochat.network.upload.UploadTask
import com.calvimex.cochat.ui.app.approve.ApproveAttachmentAdapter
import com.calvimex.cochat.ui.app.approve.ApprovePersonAdapter
import com.calvimex.cochat.ui.app.notice.OnDataRemovedListener
import com.calvimex.cochat.ui.dialog.bean.CommonPickerBean
import com.calvimex.cochat.ui.view.AttachmentBox
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.smartcloud.cochat.R
import kotlinx.android.synthetic.main.activity_leave.*
import java.io.File
import java.util.Calendar
import java.util.Date
import kotlin.math.roundToInt

/**
 *请假申请
 */
class LeaveActivity : BaseDealImageActivity(), IFinalImage, View.OnClickListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_leave
    }

    /**
     * Created on first use. The same model serves both the config load and the submit request, and
     * each registers its own listener.
     */
    private val approveModel by lazy { registerViewModel(ApproveModel::class.java) }
    private lateinit var approveAdapter: ApprovePersonAdapter
    private lateinit var approveCCAdapter: ApprovePersonAdapter
    private lateinit var attachmentAdapter: ApproveAttachmentAdapter
    /**
     * Id of the chosen leave type. -1 means none has been picked, which is the first thing submit
     * rejects.
     */
    var leaveType = -1L
    /**
     * Both times stay null until picked or restored. calcLeaveTime rewrites them with seconds set
     * to zero.
     */
    var leaveStartTime: Date? = null
    var leaveEndTime: Date? = null
    /**
     * Set only by a non-null config response. While it is null, tapping the leave type row does
     * nothing.
     */
    private var configBean: LeaveConfigBean? = null

    /**
     * Box that offers the attachment sources. It is built the first time the add button in the
     * attachment list shows it.
     */
    private val attachmentBox by lazy {
        AttachmentBox(this@LeaveActivity, object : AttachmentBox.AttachmentBoxListener {
            override fun onLocalStorage() {
                // The file chooser opens only after storage permission is granted. Request code
                // 0x4005 is the one onActivityResult matches.
                ResourcesFlusher.requestExternalStoragePermissions(this@LeaveActivity, object : PermissionUtil.PermissionListener {
                    override fun onPermissionGranted(requestCode: Int) {
                        val target = Intent("android.intent.action.GET_CONTENT")
                        target.type = "*/*"
                        target.addCategory(Intent.CATEGORY_OPENABLE)
                        try {
                            startActivityForResult(Intent.createChooser(target, getString(R.string.add_file)), 0x4005)
                        } catch (e: ActivityNotFoundException) {
                            // If no activity can be started for the chooser, a toast is shown and
                            // no upload begins.
                            showToast("Please install a File Manager.")
                        }
                    }
                })
            }

            override fun onPhotoAlbum() {
                // The album pick goes through the image helper set up in initView, and its result
                // comes back in whenGetFinalImage.
                pickPicture(this@LeaveActivity, 1)
            }

            override fun onTakePhoto() {
                takePicture()
            }

            override fun onCloudStorage() {
            }

        })
    }

    /**
     * Shared by uploads and submit. Message 1 is sent when work starts and message 2 on each
     * outcome, and the text is replaced before each use.
     */
    private val progressDialog by lazy {
        ProgressDialogHandler(this, getString(R.string.str_uploading), null, false)
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Must run before any album or camera pick so that this activity receives the images in
        // whenGetFinalImage.
        initPickPicture(PickPictureHelper(this, DealImageConfig()), this)
        approveAdapter = ApprovePersonAdapter(this)
        approveCCAdapter = ApprovePersonAdapter(this)
        attachmentAdapter = ApproveAttachmentAdapter(this).apply {
            addOnclickListener = View.OnClickListener {
                attachmentBox.show()
            }
            onDataRemovedListener = object : OnDataRemovedListener<UploadAttachmentBean> {
                override fun onDataRemoved(bean: UploadAttachmentBean, position: Int) {
                    // Removing an attachment from the list also deletes its uploaded copy by
                    // ossId. No callback is passed, so the outcome is not checked.
                    UploadHelper.SingletonHolder.INSTANCE.deleteFile(bean.ossId, null)
                }
            }
        }
        rv_approve_attachment.adapter = attachmentAdapter
        rv_approve_attachment.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // Wrapping rows let the approver entries flow onto further lines.
        rv_approve_person.layoutManager = FlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP)
        rv_approve_person.adapter = approveAdapter
        rv_approve_person_cc.layoutManager = FlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP)
        rv_approve_person_cc.adapter = approveCCAdapter

        approveModel.let { viewModel ->
            viewModel.registerListener(LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
                override fun onSuccess(data: Any?) {
                    // The config data is cast to LeaveConfigBean. A null result leaves the submit
                    // button as it was and the screen unconfigured.
                    val bean = data as LeaveConfigBean?
                    if (bean != null) {
                        configBean = bean
                        btn_approve_leave_submit.isEnabled = true
                        // Fixed approvers are copied into ApprovePersonBean with id, name and
                        // avatar. A null or empty list keeps the label hidden and leaves the
                        // adapter untouched.
                        bean.approvers?.let { approveList ->
                            if (approveList.isNotEmpty()) {
                                tv_config_fixed_approve.visibility = View.VISIBLE
                                approveAdapter.replaceAllData(ArrayList<ApprovePersonBean>(approveList.size).apply {
                                    for (item in approveList) {
                                        add(ApprovePersonBean(item.id, item.name, item.avatar))
                                    }
                                })
                            }
                        }

                        bean.copyTos?.let { copyToList ->
                            if (copyToList.isNotEmpty()) {
                                tv_config_fixed_cc.visibility = View.VISIBLE
                                approveCCAdapter.replaceAllData(ArrayList<ApprovePersonBean>(copyToList.size).apply {
                                    for (item in copyToList) {
                                        add(ApprovePersonBean(item.id, item.name, item.avatar))
                                    }
                                })
                            }
                        }

                        //恢复之前选的时间
                        val preferences = IPreferences.getInstance(this@LeaveActivity)
                        // -1 marks "nothing saved". calcLeaveTime writes these keys, and a
                        // successful submit resets them to -1.
                        val tempStart = preferences.getLongData("approve_start_time_leave", -1L)
                        val tempEnd = preferences.getLongData("approve_end_time_leave", -1L)
                        if (tempStart != -1L) {
                            leaveStartTime = Date(tempStart)
                            leave_start_time_tv.text = TimeUtils.getTimeWithTimeMillis(leaveStartTime!!.time, "yyyy/MM/dd HH:mm")
                        }
                        if (tempEnd != -1L) {
                            leaveEndTime = Date(tempEnd)
                            leave_end_time_tv.text = TimeUtils.getTimeWithTimeMillis(leaveEndTime!!.time, "yyyy/MM/dd HH:mm")
                        }
                        // The duration is recomputed only when both ends were restored. This also
                        // trims seconds and redraws the hours text.
                        if (tempStart != -1L && tempEnd != -1L) {
                            calcLeaveTime()
                        }
                    }
                }

                override fun onFail(error: ErrorMsg?) {
                    error?.let {
                        showToast(it.msg)
                    }
                }
            }))
            // SimpleFlatMapConverter unwraps the result before it reaches the listener registered
            // above.
            viewModel.load(RequestService.getStatefulService(MemberManager.configUrl)
                    .getApproveConfigLeave()
                    .flatMap(SimpleFlatMapConverter()))
        }

        setViewsOnclickListener(this, leave_type_fl, leave_start_time_fl, leave_end_time_fl)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the chooser's request code is handled here. Other request codes are left to the
        // base class call above.
        if (resultCode == Activity.RESULT_OK && requestCode == 0x4005) {
            // The picked Uri is turned into a file path. An empty path shows err_file, and nothing
            // is uploaded.
            val path = ResourcesFlusher.getPathByUri4kitkat(this, data?.data)
            if (!path.isNullOrEmpty()) {
                progressDialog.message = getString(R.string.str_uploading)
                progressDialog.sendEmptyMessage(1)
                val file = File(path)
                // showType 0 and the local path are set on the file info before the upload starts.
                UploadHelper.SingletonHolder.INSTANCE.uploadApproveAttachmentFile(UploadTask(file.name, FileInfoBean(file.name, null, FileTypeUtils.getFileType(path), file.length()).apply {
                    showType = 0
                    locPath = path
                }, object : IUploadCallback {
                    override fun onFail(request: ResumableUploadRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                        progressDialog.sendEmptyMessage(2)
                        showToast(R.string.err_network)
                    }

                    override fun onProgress(request: ResumableUploadRequest?, currentSize: Long, totalSize: Long) {
                        // The percentage is currentSize*100/totalSize, rounded. For example, 512
                        // of 2048 bytes gives 25 and shows (25/100).
                        progressDialog.message = getString(R.string.str_uploading) + "(${(currentSize * 100).toFloat().div(totalSize).roundToInt()}/100)"
                    }

                    override fun onSuccess(request: ResumableUploadRequest?, result: ResumableUploadResult?) {
                        progressDialog.sendEmptyMessage(2)
                        // New attachments go to index 0, so the latest upload shows first. The
                        // result's objectKey and location are kept for submit.
                        attachmentAdapter.mData.add(0, UploadAttachmentBean(file.name, result!!.objectKey, result.location, file.length()))
                        attachmentAdapter.notifyDataSetChanged()
                    }
                }))
            } else {
                showToast(R.string.err_file)
            }
        }
    }

    override fun onClick(v: View?) {
        hideSoftKeyboard()
        when (v) {
            leave_type_fl -> {
                // Nothing happens until the config has loaded with at least one leave type.
                configBean?.run {
                    if (leaveTypes.isNotEmpty()) {
                        val pickerData = ArrayList<CommonPickerBean>(leaveTypes.size)
                        for (item in leaveTypes) {
                            pickerData.add(CommonPickerBean(item.id, item.name))
                        }
                        ResourcesFlusher.createPickerView(this@LeaveActivity, pickerData, object : CommonCallback<CommonPickerBean> {
                            override fun onNext(element: CommonPickerBean) {
                                element.run {
                                    // The picked entry's id becomes leaveType, and its name is
                                    // shown in the row.
                                    leaveType = id
                                    leave_type_tv.text = name
                                }
                            }
                        }).show()
                    }
                }
            }
            leave_start_time_fl -> {
                // calcLeaveTime runs on each pick. With only one end set it quietly returns -1.
                // Once both are set, a span under 60 minutes shows err_approve_duration_length
                // right away.
                ResourcesFlusher.createTimePicker(this@LeaveActivity, booleanArrayOf(true, true, true, true, true, false), object : CommonCallback<Date> {
                    override fun onNext(element: Date) {
                        leaveStartTime = element
                        calcLeaveTime()
                        leave_start_time_tv.text = TimeUtils.getTimeWithTimeMillis(element.time, "yyyy/MM/dd HH:mm")
                    }
                }).apply {
                    // An earlier start time presets the picker through a Calendar, so reopening
                    // shows the current choice.
                    leaveStartTime?.let { timeData ->
                        Calendar.getInstance().run {
                            time = timeData
                            this@apply.setDate(this)
                        }
                    }
                }.show()
            }
            leave_end_time_fl -> {
                // Same flow as the start picker, but for the end time.
                ResourcesFlusher.createTimePicker(this@LeaveActivity, booleanArrayOf(true, true, true, true, true, false), object : CommonCallback<Date> {
                    override fun onNext(element: Date) {
                        leaveEndTime = element
                        calcLeaveTime()
                        leave_end_time_tv.text = TimeUtils.getTimeWithTimeMillis(element.time, "yyyy/MM/dd HH:mm")
                    }
                }).apply {
                    leaveEndTime?.let { timeData ->
                        Calendar.getInstance().run {
                            time = timeData
                            this@apply.setDate(this)
                        }
                    }
                }.show()
            }
            btn_approve_leave_submit -> {
                // Checks run in order and the first failure wins: type, start, end, duration,
                // reason. The duration check calls calcLeaveTime, so it can also show its own
                // toast and save the times.
                val errCode = when {
                    leaveType == -1L -> {
                        R.string.err_approve_invalid_type
                    }
                    leaveStartTime == null -> {
                        R.string.err_approve_invalid_start
                    }
                    leaveEndTime == null -> {
                        R.string.err_approve_invalid_end
                    }
                    // Under 60 minutes also covers negative spans. For example, end 09:00 before
                    // start 10:00 gives -60.
                    calcLeaveTime() < 60L -> {
                        R.string.err_approve_duration_length
                    }
                    et_approve_reason.text.isNullOrEmpty() -> {
                        R.string.err_approve_invalid_reason
                    }
                    else -> -1
                }
                if (errCode == -1) {
                    // Times are sent as epoch milliseconds, with seconds already zeroed by the
                    // calcLeaveTime call in the check above. The reason is sent trimmed.
                    val params = mutableMapOf(
                            Pair("leaveTypeId", leaveType.toString()),
                            Pair("startTime", leaveStartTime!!.time.toString()),
                            Pair("endTime", leaveEndTime!!.time.toString()),
                            Pair("reason", et_approve_reason.text.toString().trim())
                    )
                    // readmeFiles is added only when there is at least one attachment, as a JSON
                    // list of the adapter's beans.
                    if (!attachmentAdapter.mData.isNullOrEmpty()) {
                        params["readmeFiles"] = JsonUtil.toJson(attachmentAdapter.mData)
                    }
                    progressDialog.message = getString(R.string.str_hint_loading)
                    progressDialog.sendEmptyMessage(1)
                    // A second listener is registered on the model for the submit response.
                    approveModel.let { viewModel ->
                        viewModel.registerListener(LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
                            override fun onSuccess(data: Any?) {
                                progressDialog.sendEmptyMessage(2)
                                IPreferences.getInstance(this@LeaveActivity).run {
                                    // Resetting the saved times to -1 means the next leave form
                                    // opens without restored times.
                                    saveLongData("approve_start_time_leave", -1L)
                                    saveLongData("approve_end_time_leave", -1L)
                                }
                                (data as ServerResponse<*>?)?.run {
                                    showToast(message)
                                }
                                finish()
                            }

                            override fun onFail(error: ErrorMsg?) {
                                progressDialog.sendEmptyMessage(2)
                                error?.let {
                                    showToast(it.msg)
                                }
                            }
                        }))
                        // StateFilter is applied to this response, instead of the converter used
                        // for the config load.
                        viewModel.load(RequestService.getStatefulService(MemberManager.configUrl)
                                .submitApproveLeave(viewModel.flatParameters(params))
                                .filter(StateFilter()))
                    }
                } else {
                    showToast(errCode)
                }
            }
        }
    }

    /**
     * Only the first image is used, through its compressPath. If that file is missing, the method
     * ends without a message.
     */
    override fun whenGetFinalImage(list: List<FinalImage?>?, isEdited: Boolean) {
        if (!list.isNullOrEmpty()) {
            val file = File(list[0]!!.compressPath)
            if (file.exists()) {
                progressDialog.message = getString(R.string.str_uploading)
                progressDialog.sendEmptyMessage(1)
                // The upload flow matches the file chooser path in onActivityResult, including the
                // progress text and insertion at index 0.
                UploadHelper.SingletonHolder.INSTANCE.uploadApproveAttachmentFile(UploadTask(file.name, FileInfoBean(file.name, null, FileTypeUtils.getFileType(file.path), file.length()).apply {
                    locPath = list[0]!!.compressPath
                    showType = 0
                }, object : IUploadCallback {
                    override fun onFail(request: ResumableUploadRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                        progressDialog.sendEmptyMessage(2)
                        showToast(R.string.err_network)
                    }

                    override fun onProgress(request: ResumableUploadRequest?, currentSize: Long, totalSize: Long) {
                        progressDialog.message = getString(R.string.str_uploading) + "(${(currentSize * 100).toFloat().div(totalSize).roundToInt()}/100)"
                    }

                    override fun onSuccess(request: ResumableUploadRequest?, result: ResumableUploadResult?) {
                        progressDialog.sendEmptyMessage(2)
                        attachmentAdapter.mData.add(0, UploadAttachmentBean(file.name, result!!.objectKey, result.location, file.length()))
                        attachmentAdapter.notifyDataSetChanged()
                    }
                }))
            }
        }
    }

    /**
     * 计算各项假的时长
     */
    fun calcLeaveTime(): Long {
        // Local copies are taken first because the fields are reassigned inside the block below.
        val startTime = leaveStartTime
        val endTime = leaveEndTime
        if (startTime != null && endTime != null) {
            // One Calendar zeroes the seconds of both times and writes them back to the fields, so
            // later reads and submit use whole minutes.
            Calendar.getInstance().run {
                time = startTime
                set(Calendar.SECOND, 0)
                leaveStartTime = this.time
                time = endTime
                set(Calendar.SECOND, 0)
                leaveEndTime = this.time
                //这里取整
                val duration = (leaveEndTime!!.time - leaveStartTime!!.time) / 1000 / 60
                // A span of at least an hour saves both times for restoring on the next visit and
                // shows the hours, e.g. 90 / 60.0 = 1.5.
                if (duration >= 60) {
                    IPreferences.getInstance(this@LeaveActivity).run {
                        saveLongData("approve_start_time_leave", leaveStartTime!!.time)
                        saveLongData("approve_end_time_leave", leaveEndTime!!.time)
                    }
                    tv_approve_duration.text = getString(R.string.str_format_hour_float, duration / 60.0)
                } else {
                    // Shorter spans are neither saved nor shown, and the previous duration text
                    // stays on screen.
                    showToast(R.string.err_approve_duration_length)
                }
                return duration
            }
        }
        // Returns -1 when either end is missing. Submit checks both for null before it calls this
        // method.
        return -1
    }
}

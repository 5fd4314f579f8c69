/*
 * Lets the user file a request to make up a missed or irregular attendance punch for one
 * attendance record. initView reads the record and a status code from the launching intent, then
 * loads the approver and copy-to configuration for "makeup". showData enables submission, labels
 * the status and preselects the record's time. Attachments come from the file chooser
 * (onActivityResult) or the picture picker (whenGetFinalImage), are uploaded through UploadHelper,
 * and collect at the head of attachmentAdapter. onClick checks the form, sends the request and
 * returns the new approval id via setResult before finishing.
 */
package com.calvimex.cochat.ui.app.approve.budaka

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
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
import com.calvimex.appbase.utils.JsonUtil
import com.calvimex.appbase.utils.PermissionUtil
import com.calvimex.appbase.utils.TimeUtils
import com.calvimex.appbase.view.ProgressDialogHandler
import com.calvimex.chatbase.bean.FileInfoBean
import com.calvimex.cochat.base.BaseDealImageActivity
import com.calvimex.cochat.base.image.DealImageConfig
import com.calvimex.cochat.base.image.PickPictureHelper
import com.calvimex.cochat.bean.UploadAttachmentBean
import com.calvimex.cochat.bean.approve.ApproveConfigBean
import com.calvimex.cochat.bean.approve.ApprovePersonBean
import com.calvimex.cochat.bean.approve.BaseApproveDetailBean
import com.calvimex.cochat.bean.attendance.AttendanceClockBean
import com.calvimex.cochat.model.ApproveModel
import com.calvimex.cochat.network.ServerResponse
import com.calvimex.cochat.network.upload.IUploadCallback
import com.calvimex.cochat.network.upload.UploadHelper
import com.calvimex.cochat.network.upload.UploadTask
import com.calvimex.cochat.ui.app.approve.ApproveAttachmentAdapter
import com.calvimex.cochat.ui.app.approve.ApprovePersonAdapter
import com.calvimex.cochat.ui.app.notice.OnDataRemovedListener
import com.calvimex.cochat.ui.view.AttachmentBox
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.smartcloud.cochat.R
import kotlinx.android.synthetic.main.activity_budaka.*

import java.io.File
import java.util.Calendar
import java.util.Date

import kotlin.math.roundToInt

/**
 *  补打卡申请界面
 */
class BudakaActivity : BaseDealImageActivity(), View.OnClickListener, IFinalImage {

    /**
     * Holds the fixed approvers shown in rv_approve_person; like the other lateinit adapters it is
     * assigned only in initView's accepted branch, so nothing may touch it after initView has
     * called finish().
     */
    private lateinit var approveAdapter: ApprovePersonAdapter

    /**
     * Holds the fixed copy-to people for rv_approve_person_cc; showData fills it the same way as
     * approveAdapter.
     */
    private lateinit var approveCCAdapter: ApprovePersonAdapter

    /**
     * Registered on first access, which is the config request in initView; the submit call later
     * reuses the same instance.
     */
    private val approveModel by lazy { registerViewModel(ApproveModel::class.java) }

    /**
     * Its mData is the list of uploaded attachments, newest first, and it is serialized as
     * readmeFiles on submit.
     */
    private lateinit var attachmentAdapter: ApproveAttachmentAdapter

    /**
     * One dialog is shared by both upload paths and by the submit call: each sends 1 before its
     * work starts and 2 once it ends or fails, and the message text is swapped between uploading,
     * progress and loading.
     */
    private val progressDialog by lazy {
        ProgressDialogHandler(this, getString(R.string.str_uploading), null, false)
    }

    /**
     * Null until showData copies the record's clockInDate or the user picks a time; submission is
     * refused while it is null.
     */
    private var selectTime: Date? = null

    /**
     * Starts at -1 and takes the intent's attendance_data_status in initView; it picks the status
     * label in showData and the recordStatus sent on submit.
     */
    private var action = -1

    /**
     * Parsed from the JSON extra attendance_data; its id becomes recordId and its clockInDate
     * preselects the time, and both are skipped while it is null.
     */
    private var attendanceStatus: AttendanceClockBean? = null

    /**
     * Built on the first tap of the attachment add button and offers four sources; the
     * cloud-storage choice does nothing.
     */
    private val attachmentBox by lazy {
        AttachmentBox(this, object : AttachmentBox.AttachmentBoxListener {
            override fun onLocalStorage() {
                // The file chooser is opened only from the grant callback, so a refused permission
                // leaves the screen unchanged.
                ResourcesFlusher.requestExternalStoragePermissions(this@BudakaActivity,
                    object : PermissionUtil.PermissionListener {
                        override fun onPermissionGranted(requestCode: Int) {
                            val intent = Intent(Intent.ACTION_GET_CONTENT)
                            intent.type = "*/*"
                            intent.addCategory(Intent.CATEGORY_OPENABLE)
                            try {
                                startActivityForResult(
                                    Intent.createChooser(intent, getString(R.string.add_file)),
                                    REQUEST_CODE_FILE
                                )
                            } catch (ex: ActivityNotFoundException) {
                                // Reached when no installed app can handle the chooser request.
                                showToast("Please install a File Manager.")
                            }
                        }
                    })
            }

            override fun onPhotoAlbum() {
                // This activity was passed to initPickPicture as its IFinalImage, and
                // whenGetFinalImage is that interface's callback.
                pickPicture(this@BudakaActivity, 1)
            }

            override fun onTakePhoto() {
                takePicture()
            }

            override fun onCloudStorage() {
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_budaka
    }

    /**
     * The screen runs only if the status extra exists and differs from the current action, which
     * is -1 at this point. An extra of 10 proceeds. A missing extra, or one equal to -1, finishes
     * the activity immediately, before any adapter or view model is set up.
     */
    override fun initView(savedInstanceState: Bundle?) {
        // 获取补打卡的状态
        if (intent.hasExtra("attendance_data_status")
            && action != intent.getIntExtra("attendance_data_status", -1)
        ) {
            // attendance_data is optional; without it attendanceStatus stays null, so no time is
            // preselected and no recordId is sent.
            if (intent.hasExtra("attendance_data")) {
                val attendanceData = intent.getStringExtra("attendance_data")
                attendanceStatus =
                    JsonUtil.fromJson(attendanceData, AttendanceClockBean::class.java)
            }

            action = intent.getIntExtra("attendance_data_status", -1)

            // The picker helper must be set up before the attachment box can offer the photo album
            // or camera.
            initPickPicture(PickPictureHelper(this, DealImageConfig()), this@BudakaActivity)

            approveAdapter = ApprovePersonAdapter(this)

            approveCCAdapter = ApprovePersonAdapter(this)

            attachmentAdapter = ApproveAttachmentAdapter(this)
            attachmentAdapter.addOnclickListener = View.OnClickListener {
                attachmentBox.show()
            }
            // Removing an attachment from the list also deletes its uploaded object by ossId,
            // passing no callback, so a failed delete is not reported here.
            attachmentAdapter.onDataRemovedListener =
                object : OnDataRemovedListener<UploadAttachmentBean> {
                    override fun onDataRemoved(bean: UploadAttachmentBean, position: Int) {
                        UploadHelper.SingletonHolder.INSTANCE.deleteFile(bean.ossId, null)
                    }
                }

            rv_approve_attachment.adapter = attachmentAdapter
            // Attachments scroll sideways, matching the add-at-index-0 order used after each
            // upload.
            rv_approve_attachment.layoutManager = LinearLayoutManager(
                this, LinearLayoutManager.HORIZONTAL, false
            )

            // Flexbox with ROW and WRAP lets the person chips wrap onto new lines instead of
            // scrolling.
            rv_approve_person.layoutManager =
                FlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP)
            rv_approve_person.adapter = approveAdapter
            rv_approve_person_cc.layoutManager =
                FlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP)
            rv_approve_person_cc.adapter = approveCCAdapter

            // Loads the "makeup" approval configuration. A null success payload is ignored, and
            // showData is the only place here that enables the submit button.
            approveModel.getApproveConfig(
                "makeup", LiveDataListener(this,
                    object : LiveDataListenerCallback<Any?> {
                        // A failure with no ErrorMsg shows nothing and leaves the form without
                        // approvers.
                        override fun onFail(err: ErrorMsg?) {
                            err?.let {
                                showToast(err.msg)
                            }
                        }

                        override fun onSuccess(data: Any?) {
                            if (data != null) {
                                val approveConfig = data as ApproveConfigBean
                                showData(approveConfig)
                            }
                        }
                    })
            )
        } else {
            // 关闭该页面
            finish()
        }
    }

    /**
     * Only a RESULT_OK result for REQUEST_CODE_FILE is handled here; every other result is passed
     * to super and then ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        var success = false

        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_FILE -> {
                    val uri = data?.data
                    // The chosen Uri is resolved to a local path. An empty or null path shows
                    // err_file, and nothing is uploaded.
                    val path = ResourcesFlusher.getPathByUri4kitkat(this, uri)
                    if (!TextUtils.isEmpty(path)) {
                        success = true
                    } else {
                        showToast(R.string.err_file)
                    }
                    if (success) {
                        progressDialog.setMessage(getString(R.string.str_uploading))
                        progressDialog.sendEmptyMessage(1)
                        val file = File(path)

                        // The bean carries name, file type and byte length, with showType 0 and
                        // locPath set to the resolved path for the upload task.
                        val fileBean =
                            FileInfoBean(
                                file.name,
                                null,
                                FileTypeUtils.getFileType(path),
                                file.length()
                            ).apply {
                                showType = 0
                                locPath = path
                            }

                        UploadHelper.SingletonHolder.INSTANCE.uploadApproveAttachmentFile(UploadTask(
                            file.name,
                            fileBean,
                            object :
                                IUploadCallback {
                                override fun onFail(
                                    request: ResumableUploadRequest?,
                                    clientException: ClientException?,
                                    serviceException: ServiceException?
                                ) {
                                    // On failure the dialog is hidden and the attachment list is
                                    // left unchanged.
                                    progressDialog.sendEmptyMessage(2)
                                    showToast(R.string.err_network)
                                }

                                override fun onProgress(
                                    request: ResumableUploadRequest?,
                                    currentSize: Long,
                                    totalSize: Long
                                ) {
                                    // Multiplying the Long by 100 before converting to float keeps
                                    // precision. For example, 3,500 of 10,000 bytes gives 350000 /
                                    // 10000 = 35.0, which rounds to 35 and shows as "(35/100)".
                                    val progress = ((currentSize * 100).toFloat() / totalSize).roundToInt()
                                    progressDialog.setMessage(
                                        "${getString(R.string.str_uploading)}($progress/100)"
                                    )
                                }

                                override fun onSuccess(
                                    request: ResumableUploadRequest?,
                                    result: ResumableUploadResult?
                                ) {
                                    progressDialog.sendEmptyMessage(2)
                                    // The new attachment goes to index 0 so the latest upload
                                    // shows first. The object key and location come from the
                                    // upload result and are what the submit later serializes.
                                    attachmentAdapter.mData.add(
                                        0,
                                        UploadAttachmentBean(
                                            file.name,
                                            result!!.objectKey,
                                            result.location,
                                            file.length()
                                        )
                                    )
                                    attachmentAdapter.notifyDataSetChanged()
                                }
                            }))
                    }
                }
            }
        }
    }

    /**
     * Enables submission and fills the form from the record and configuration. Every branch from
     * 10 to 13 preselects from clockInDate, and only the status label differs. Any other action
     * leaves both the label and the time untouched.
     */
    private fun showData(approveConfig: ApproveConfigBean) {
        btn_approve_budaka_submit.isEnabled = true
        when (action) {
        // 补上班
            10 -> {
                tv_approve_budaka_status.setText(R.string.str_attendance_status_weidaka)
                if (attendanceStatus?.clockInDate?.isNotEmpty() == true) {
                    selectTime = TimeUtils.getDataWithTimeStr(
                        attendanceStatus?.clockInDate ?: ""
                    )
                }
            }

        // 补下班
            11 -> {
                tv_approve_budaka_status.setText(R.string.str_attendance_status_weidaka)
                if (attendanceStatus?.clockInDate?.isNotEmpty() == true) {
                    selectTime = TimeUtils.getDataWithTimeStr(
                        attendanceStatus?.clockInDate ?: ""
                    )
                }
            }

        // 补早退
            12 -> {
                tv_approve_budaka_status.setText(R.string.str_attendance_status_early)
                if (attendanceStatus?.clockInDate?.isNotEmpty() == true) {
                    selectTime = TimeUtils.getDataWithTimeStr(
                        attendanceStatus?.clockInDate ?: ""
                    )
                }
            }

        // 补迟到
            13 -> {
                tv_approve_budaka_status.setText(R.string.str_attendance_status_late)
                if (attendanceStatus?.clockInDate?.isNotEmpty() == true) {
                    selectTime = TimeUtils.getDataWithTimeStr(
                        attendanceStatus?.clockInDate ?: ""
                    )
                }
            }

        }

        // Preselected times are shown as yyyy/MM/dd HH:mm, while times picked in onClick are shown
        // as yyyy-MM-dd HH:mm.
        selectTime?.let {
            tv_approve_budaka_time.text =
                TimeUtils.getTimeWithTimeMillis(it.time, "yyyy/MM/dd HH:mm")
        }

        // Approvers are copied into ApprovePersonBean(id, name, avatar). A null or empty list
        // keeps the label hidden and the adapter unchanged.
        approveConfig.approvers?.let {
            if (it.isNotEmpty()) {
                tv_config_fixed_approve.visibility = View.VISIBLE
                val list = arrayListOf<ApprovePersonBean>()
                it.forEach { item ->
                    list.add(
                        ApprovePersonBean(
                            item.id,
                            item.name,
                            item.avatar
                        )
                    )
                }
                approveAdapter.replaceAllData(list)
            }
        }
        // Copy-to people follow the same rule: the label appears and the adapter is replaced only
        // for a non-empty list.
        approveConfig.copyTos?.let {
            if (it.isNotEmpty()) {
                tv_config_fixed_cc.visibility = View.VISIBLE
                val list = arrayListOf<ApprovePersonBean>()
                it.forEach { item ->
                    list.add(
                        ApprovePersonBean(
                            item.id,
                            item.name,
                            item.avatar
                        )
                    )
                }
                approveCCAdapter.replaceAllData(list)
            }
        }
    }

    /**
     * The keyboard is hidden first so it does not cover the time picker or stay open after
     * submission.
     */
    override fun onClick(v: View?) {
        hideSoftKeyboard()
        when (v) {
        // 补打卡时间
            btn_budaka_time -> {
                // The picker's callback stores the chosen Date in selectTime and shows it in the
                // time label, replacing any preselected value.
                val dateTimePicker = ResourcesFlusher.createTimePicker(
                    this, booleanArrayOf(
                        true, true, true,
                        true, true, false
                    ), object : CommonCallback<Date> {
                        override fun onNext(res: Date) {
                            selectTime = res
                            tv_approve_budaka_time.text =
                                TimeUtils.getTimeWithTimeMillis(res.time, "yyyy-MM-dd HH:mm")
                        }
                    }
                )
                // When a time is already selected, it is written into the picker options before
                // setTime and show, so the picker opens on it.
                selectTime?.let {
                    val calendar = Calendar.getInstance()
                    calendar.time = it
                    dateTimePicker.mPickerOptions.date = calendar
                    dateTimePicker.setTime()
                }
                dateTimePicker.show()
            }

        // 提交补打卡申请
            btn_approve_budaka_submit -> {
                // The reason is checked before the time, and -1 means the form is valid. With an
                // empty reason and no time, only the reason error is shown.
                val res = when {
                    // 事由不合法
                    et_approve_reason.text.isNullOrEmpty() -> R.string.err_approve_invalid_reason
                    // 补打卡时间不合法
                    selectTime == null -> R.string.err_approve_invalid_time
                    else -> -1
                }

                if (res != -1) {
                    showToast(res)
                } else if (res == -1) {
                    // linkedMapOf keeps the parameters in insertion order.
                    val reportParams = linkedMapOf<String, String>()
                    // Sent as epoch milliseconds in decimal; the validation above guarantees
                    // selectTime is not null here.
                    reportParams["makeupTime"] = selectTime!!.time.toString()
                    // Maps the screen action to the server's status code: 10 → "1", 11 → "2", 13 →
                    // "3", 12 → "4". Any other action accepted by initView, such as 7, is sent as
                    // "-1".
                    val recordStatus = when (action) {
                        10 -> "1"
                        11 -> "2"
                        13 -> "3"
                        12 -> "4"
                        else -> "-1"
                    }
                    reportParams["recordStatus"] = recordStatus
                    // recordId is included only when the parsed record has an id.
                    if (attendanceStatus?.id != null) {
                        reportParams["recordId"] = attendanceStatus?.id.toString()
                    }
                    if (et_approve_reason.text.toString().trim().isNotEmpty()) {
                        reportParams["reason"] = et_approve_reason.text.toString().trim()
                    }
                    if (!attachmentAdapter.mData.isNullOrEmpty()) {
                        // Attachments are sent as one JSON string of the UploadAttachmentBean
                        // list, in the list's newest-first order.
                        reportParams["readmeFiles"] = JsonUtil.toJson(attachmentAdapter.mData)
                    }
                    progressDialog.setMessage(getString(R.string.str_hint_loading))
                    progressDialog.sendEmptyMessage(1)
                    approveModel
                        .submitApproveBudaka(reportParams,
                            LiveDataListener(this, object : LiveDataListenerCallback<ServerResponse<BaseApproveDetailBean>> {
                                // On failure the dialog closes and the screen stays open with its
                                // input, so the user can submit again.
                                override fun onFail(error: ErrorMsg?) {
                                    progressDialog.sendEmptyMessage(2)
                                    error?.let {
                                        showToast(error.msg)
                                    }
                                }

                                // With a payload, the server message is shown and the new approval
                                // id is returned as approve_id with RESULT_OK. With a null payload
                                // the activity still finishes but sets no result, so the caller
                                // sees the default canceled result.
                                override fun onSuccess(data: ServerResponse<BaseApproveDetailBean>?) {
                                    progressDialog.sendEmptyMessage(2)
                                    data?.let {
                                        it as ServerResponse<*>
                                        showToast(it.message)
                                        val field = it.data as BaseApproveDetailBean
                                        val bundle = Intent().apply {
                                            putExtra(
                                                "approve_id",
                                                field.id
                                            )
                                        }
                                        setResult(Activity.RESULT_OK, bundle)
                                    }
                                    finish()
                                }
                            }))
                }
            }
        }
    }

    /**
     * Only the first returned image is uploaded, using its compressed file. An empty or null list
     * does nothing.
     */
    override fun whenGetFinalImage(data: MutableList<FinalImage>?, originPic: Boolean) {
        if (!data.isNullOrEmpty()) {
            val file = File(data.first().compressPath)
            // When the compressed file is missing, the dialog is hidden without having been shown
            // and err_file is displayed.
            if (file.exists()) {
                progressDialog.setMessage(getString(R.string.str_uploading))
                progressDialog.sendEmptyMessage(1)
                val fileBean =
                    FileInfoBean(
                        file.name,
                        null,
                        FileTypeUtils.getFileType(file.path),
                        file.length()
                    ).apply {
                        locPath = data.first().compressPath
                        showType = 0
                    }
                // The upload and its callbacks match the file-chooser path in onActivityResult:
                // progress is shown as a percentage, and on success the attachment is inserted at
                // index 0.
                UploadHelper.SingletonHolder.INSTANCE.uploadApproveAttachmentFile(
                    UploadTask(
                        file.name,
                        fileBean,
                        object : IUploadCallback {
                            override fun onFail(
                                request: ResumableUploadRequest?,
                                clientException: ClientException?,
                                serviceException: ServiceException?
                            ) {
                                progressDialog.sendEmptyMessage(2)
                                showToast(R.string.err_network)
                            }

                            override fun onProgress(
                                request: ResumableUploadRequest?,
                                currentSize: Long,
                                totalSize: Long
                            ) {
                                val progress = ((currentSize * 100).toFloat() / totalSize).roundToInt()
                                progressDialog.setMessage(
                                    "${getString(R.string.str_uploading)}($progress/100)"
                                )
                            }

                            override fun onSuccess(
                                request: ResumableUploadRequest?,
                                result: ResumableUploadResult?
                            ) {
                                progressDialog.sendEmptyMessage(2)
                                attachmentAdapter.mData.add(
                                    0,
                                    UploadAttachmentBean(
                                        file.name,
                                        result!!.objectKey,
                                        result.location,
                                        file.length()
                                    )
                                )
                                attachmentAdapter.notifyDataSetChanged()
                            }
                        })
                )
            } else {
                progressDialog.sendEmptyMessage(2)
                showToast(R.string.err_file)
            }
        }
    }

    companion object {
        /**
         * Tags the file-chooser result so that onActivityResult can tell it apart from other
         * results it receives.
         */
        private const val REQUEST_CODE_FILE = 0x4005
    }
}

/*
 * Lets the user fill in and submit a business-trip approval request: a start and end time, a
 * reason, a location and optional uploaded attachments. `initView` loads the fixed approvers and
 * copy-to people for the "businessTrip" type and enables the submit button once that config
 * arrives. Attachments come from a file chooser, the photo album or the camera, and all of them
 * take the same upload path. A finished upload is added to the front of `attachmentAdapter.mData`,
 * and that list is later sent with the form as JSON. The two picked times are shared state:
 * `calcLeaveTime` rounds both down to the whole minute and shows the duration, and the submit
 * branch checks them again before sending.
 */
package com.calvimex.cochat.ui.app.approve.chuchai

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
import com.calvimex.appbase.imageloader.FinalImage
import com.calvimex.appbase.imageloader.IFinalImage
import com.calvimex.appbase.callback.CommonCallback
import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.utils.FileTypeUtils
import com.calvimex.appbase.utils.JsonUtil
import com.calvimex.appbase.utils.PermissionUtil
import com.calvimex.appbase.view.ProgressDialogHandler
import com.calvimex.chatbase.bean.FileInfoBean
import com.calvimex.cochat.base.BaseDealImageActivity
import com.calvimex.cochat.base.image.DealImageConfig
import com.calvimex.cochat.base.image.PickPictureHelper
import com.calvimex.cochat.bean.UploadAttachmentBean
import com.calvimex.cochat.bean.approve.ApproveConfigBean
import com.calvimex.cochat.bean.approve.ApprovePersonBean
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
import kotlinx.android.synthetic.main.activity_chuchai.*
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.math.roundToInt

/**
 * Handles clicks for the two time rows and the submit button, and receives compressed images
 * through `IFinalImage.whenGetFinalImage`.
 */
class ChuChaiActivity : BaseDealImageActivity(), IFinalImage, View.OnClickListener {

    /**
     * Created lazily on first use, so the model is registered when `initView` first asks for the
     * approve config.
     */
    private val approveModel: ApproveModel by lazy {
        registerViewModel(ApproveModel::class.java)
    }

    /**
     * Both person adapters only display people from the server config; the user does not pick
     * anyone here.
     */
    private lateinit var approveAdapter: ApprovePersonAdapter
    private lateinit var approveCCAdapter: ApprovePersonAdapter
    private lateinit var attachmentAdapter: ApproveAttachmentAdapter

    /**
     * Both stay null until the user confirms a picker, and the submit check rejects the form while
     * either is null.
     */
    private var chuChaiStartTime: Date? = null
    private var chuChaiEndTime: Date? = null

    /**
     * Built lazily on the first tap of the add button, which links the box's four sources to the
     * upload paths below.
     */
    private val attachmentBox: AttachmentBox by lazy {
        AttachmentBox(this, object : AttachmentBox.AttachmentBoxListener {
            // Opens the system file chooser only after storage permission is granted; the result
            // comes back in `onActivityResult` under the same request code.
            override fun onLocalStorage() {
                ResourcesFlusher.requestExternalStoragePermissions(this@ChuChaiActivity, object : PermissionUtil.PermissionListener {
                    override fun onPermissionGranted(requestCode: Int) {
                        // Asks for any MIME type with CATEGORY_OPENABLE, so the chooser offers
                        // only documents that can be opened as a stream.
                        val intent = Intent(Intent.ACTION_GET_CONTENT)
                        intent.type = "*/*"
                        intent.addCategory(Intent.CATEGORY_OPENABLE)
                        try {
                            // `onActivityResult` checks for this exact request code, so the two
                            // numbers must stay the same.
                            startActivityForResult(Intent.createChooser(intent, getString(R.string.add_file)), 16389)
                        } catch (e: ActivityNotFoundException) {
                            this@ChuChaiActivity.showToast("Please install a File Manager.")
                        }

                    }
                })
            }

            // Asks the picker for one image; `whenGetFinalImage` uploads only the first image it
            // gets.
            override fun onPhotoAlbum() {
                pickPicture(this@ChuChaiActivity, 1)
            }

            override fun onTakePhoto() {
                takePicture()
            }

            override fun onCloudStorage() {

            }
        })
    }

    /**
     * One dialog is shared by uploads and submit, and its message is changed before each use.
     * Every path that sends message 1 also sends message 2 on success and on failure.
     */
    val progressDialog: ProgressDialogHandler by lazy {
        ProgressDialogHandler(this, getString(R.string.str_uploading), null, false)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_chuchai
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Registers this activity as the `IFinalImage` receiver, so album and camera results
        // arrive in `whenGetFinalImage`.
        initPickPicture(PickPictureHelper(this, DealImageConfig()), this)
        approveAdapter = ApprovePersonAdapter(this)
        approveCCAdapter = ApprovePersonAdapter(this)

        attachmentAdapter = ApproveAttachmentAdapter(this)
        // The add button in the attachment list is the only way to open the attachment box.
        attachmentAdapter.addOnclickListener = View.OnClickListener { attachmentBox.show() }
        // When the user removes an attachment, the uploaded object is also deleted remotely by its
        // `ossId`. The null callback means the result of that delete is ignored.
        attachmentAdapter.onDataRemovedListener = object : OnDataRemovedListener<UploadAttachmentBean> {
            override fun onDataRemoved(bean: UploadAttachmentBean, position: Int) {
                UploadHelper.SingletonHolder.INSTANCE.deleteFile(bean.ossId, null)
            }
        }

        rv_approve_attachment.adapter = attachmentAdapter
        rv_approve_attachment.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_approve_person.layoutManager = FlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP)
        rv_approve_person.adapter = approveAdapter
        rv_approve_person_cc.layoutManager = FlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP)
        rv_approve_person_cc.adapter = approveCCAdapter

        // Loads the fixed approval chain for this request type. The submit button is enabled only
        // inside `onSuccess`, so a failed or empty response leaves it disabled.
        approveModel.getApproveConfig("businessTrip", LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
            override fun onSuccess(data: Any?) {
                val approveConfigBean = data as ApproveConfigBean?
                if (approveConfigBean != null) {
                    btn_approve_chuchai_submit.isEnabled = true
                    // The "fixed approver" label is shown only when the list has people; an empty
                    // or null list leaves the label and adapter unchanged.
                    if (!approveConfigBean.approvers.isNullOrEmpty()) {
                        tv_config_fixed_approve.visibility = View.VISIBLE
                        // Copies only id, name and avatar into the display bean; the capacity of
                        // 10 is just the starting size, not a limit.
                        val approvers = ArrayList<ApprovePersonBean>(10)
                        for (bean in approveConfigBean.approvers) {
                            approvers.add(ApprovePersonBean(bean.id, bean.name, bean.avatar))
                        }
                        approveAdapter.replaceAllData(approvers)
                    }
                    if (!approveConfigBean.copyTos.isNullOrEmpty()) {
                        tv_config_fixed_cc.visibility = View.VISIBLE
                        val copyTos = ArrayList<ApprovePersonBean>(10)
                        for (bean in approveConfigBean.copyTos) {
                            copyTos.add(ApprovePersonBean(bean.id, bean.name, bean.avatar))
                        }
                        approveCCAdapter.replaceAllData(copyTos)
                    }
                }
            }

            // A null error shows nothing, and the button stays disabled.
            override fun onFail(error: ErrorMsg?) {
                error?.let { showToast(it.msg) }
            }
        }))

        // Only the two time rows are registered here; the submit branch in `onClick` runs when the
        // button reports its click to this listener.
        setViewsOnclickListener(this, chuchai_start_time_fl, chuchai_end_time_fl)
    }

    /**
     * Handles only the file-chooser result; picked images arrive in `whenGetFinalImage` instead.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == 16389) {
            val uri = data?.data
            // Turns the content URI into a file path. If there is no data, or the path can't be
            // resolved, this returns null or empty and the error toast below is shown.
            val fileStr = ResourcesFlusher.getPathByUri4kitkat(this, uri)
            if (!fileStr.isNullOrEmpty()) {
                progressDialog.setMessage(getString(R.string.str_uploading))
                progressDialog.sendEmptyMessage(1)
                val attachFile = File(fileStr)
                // The remote name is null at this point; the uploaded key and location come from
                // the upload result.
                val fileInfo = FileInfoBean(attachFile.name, null, FileTypeUtils.getFileType(fileStr), attachFile.length())
                fileInfo.showType = 0
                fileInfo.locPath = fileStr
                val uploadTask = UploadTask(attachFile.name, fileInfo, object : IUploadCallback {
                    override fun onProgress(request: ResumableUploadRequest?, currentSize: Long, totalSize: Long) {
                        // Gives a whole percentage: 512 of 2048 bytes gives 51200 / 2048 = 25,
                        // shown as "(25/100)".
                        val i = ((currentSize * 100).toFloat() / totalSize).roundToInt()
                        progressDialog.setMessage("${getString(R.string.str_uploading)}($i/100)")
                    }

                    // Inserting at index 0 shows the newest attachment first, and this list is
                    // sent as `readmeFiles`.
                    override fun onSuccess(request: ResumableUploadRequest?, result: ResumableUploadResult?) {
                        progressDialog.sendEmptyMessage(2)
                        attachmentAdapter.mData.add(
                                0, UploadAttachmentBean(attachFile.name, result!!.objectKey, result.location, attachFile.length())
                        )
                        attachmentAdapter.notifyDataSetChanged()
                    }

                    // Client and service failures both show one network error, and nothing is
                    // added to the list.
                    override fun onFail(request: ResumableUploadRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                        progressDialog.sendEmptyMessage(2)
                        showToast(R.string.err_network)
                    }
                })
                // The early return skips the error toast below.
                UploadHelper.SingletonHolder.INSTANCE.uploadApproveAttachmentFile(uploadTask)
                return
            }
            showToast(R.string.err_file)
        }
    }

    override fun onClick(v: View?) {
        // Hides the keyboard first so it doesn't cover the picker or hide the toast.
        hideSoftKeyboard()
        when {
            v === chuchai_start_time_fl -> {
                // Confirming a time saves it, then calls `calcLeaveTime` so the duration label
                // updates, then shows the time in minute precision.
                val pvStartTime = ResourcesFlusher.createTimePicker((this), booleanArrayOf(true, true, true, true, true, false), object : CommonCallback<Date> {
                    override fun onNext(res: Date) {
                        chuChaiStartTime = res
                        calcLeaveTime()
                        chuchai_start_time_tv.text = SimpleDateFormat("yyyy/MM/dd HH:mm").format(res)
                    }
                })
                // Opens the picker on the time already chosen, if there is one, rather than on its
                // default.
                chuChaiStartTime?.let {
                    pvStartTime.mPickerOptions.date = Calendar.getInstance().also { c ->
                        c.time = it
                    }
                    pvStartTime.setTime()
                }
                pvStartTime.show()
            }
            v === chuchai_end_time_fl -> {
                val pvStartTime = ResourcesFlusher.createTimePicker((this), booleanArrayOf(true, true, true, true, true, false), object : CommonCallback<Date> {
                    override fun onNext(res: Date) {
                        chuChaiEndTime = res
                        calcLeaveTime()
                        chuchai_end_time_tv.text = SimpleDateFormat("yyyy/MM/dd HH:mm").format(res)
                    }
                })
                // Same seeding as the start picker, using the saved end time.
                chuChaiEndTime?.let {
                    pvStartTime.mPickerOptions.date = Calendar.getInstance().also { c ->
                        c.time = it
                    }
                    pvStartTime.setTime()
                }
                pvStartTime.show()
            }
            v === btn_approve_chuchai_submit -> {
                // Checks run in order and the first failure wins: start time, end time, a
                // non-negative duration, reason, then location. `calcLeaveTime` shows its own
                // toast when the duration is negative.
                val errCode = when {
                    chuChaiStartTime == null -> R.string.err_approve_invalid_start
                    chuChaiEndTime == null -> R.string.err_approve_invalid_end
                    calcLeaveTime() < 0L -> R.string.err_approve_invalid_duration
                    et_approve_reason.text.isNullOrEmpty() -> R.string.err_approve_invalid_reason
                    chuchai_location_et.text.isNullOrEmpty() -> R.string.err_approve_invalid_chuchai_location
                    else -> -1
                }

                if (errCode != -1) {
                    showToast(errCode)
                    return
                }

                // Both times are sent as epoch milliseconds in strings, after `calcLeaveTime` has
                // already set their seconds to zero.
                val formatReportTime = "${chuChaiStartTime!!.time}"
                val formatEventTime = "${chuChaiEndTime!!.time}"
                val reason = et_approve_reason.text.toString().trim()
                val location = chuchai_location_et.text.toString().trim()
                val map = mutableMapOf<String, String>()
                map["startTime"] = formatReportTime
                map["endTime"] = formatEventTime
                map["reason"] = reason
                map["address"] = location
                // `readmeFiles` is left out when there are no attachments. When there are some, it
                // holds the JSON of every uploaded bean.
                if (!attachmentAdapter.mData.isNullOrEmpty()) {
                    map["readmeFiles"] = JsonUtil.toJson(attachmentAdapter.mData)
                }

                progressDialog.setMessage(getString(R.string.str_hint_loading))
                progressDialog.sendEmptyMessage(1)
                // The activity closes only on success, after showing the server message. On
                // failure it stays open so the user can try again.
                approveModel.submitApproveChuChai(LiveDataListener(this, object : LiveDataListenerCallback<Any?> {

                    override fun onSuccess(data: Any?) {
                        progressDialog.sendEmptyMessage(2)
                        (data as ServerResponse<*>?)?.let { showToast(it.message) }
                        finish()
                    }

                    override fun onFail(error: ErrorMsg?) {
                        progressDialog.sendEmptyMessage(2)
                        error?.let { showToast(error.msg) }
                    }
                }), map)
            }
        }
    }

    /**
     * Returns the whole number of minutes from start to end, or -1 when either time is missing. It
     * writes the minute-rounded times back into the fields and updates the duration label only
     * when the result is not negative.
     */
    fun calcLeaveTime(): Long {
        if (chuChaiStartTime != null && chuChaiEndTime != null) {
            val c = Calendar.getInstance()
            c.time = chuChaiStartTime!!
            // Setting seconds to zero on both times makes the gap depend only on minutes. For
            // example, 09:00:45 to 11:30:10 becomes 09:00:00 to 11:30:00.
            c.set(Calendar.SECOND, 0)
            chuChaiStartTime = c.time
            c.time = chuChaiEndTime!!
            c.set(Calendar.SECOND, 0)
            chuChaiEndTime = c.time
            // Integer division drops any part of a minute. The example above gives 150 minutes.
            val leaveTime = (chuChaiEndTime!!.time - chuChaiStartTime!!.time) / 1000 / 60
            if (leaveTime < 0) {
                showToast(R.string.err_approve_invalid_duration)
            } else {
                // Shows hours as a decimal: 150 minutes gives 150 / 60 = 2.5.
                tv_approve_duration.text = getString(R.string.str_format_hour_float, leaveTime.toDouble() / 60)
            }
            return leaveTime
        }
        // -1 is also below zero, so a caller can't tell a missing time from a negative duration by
        // this value alone.
        return -1
    }

    /**
     * Receives compressed images from the album or camera. Only the first image is uploaded, using
     * the same progress and list handling as the file chooser.
     */
    override fun whenGetFinalImage(images: MutableList<FinalImage>?, isOri: Boolean) {
        if (!images.isNullOrEmpty()) {
            // Uses the compressed file, so the name, type and size sent are those of the
            // compressed copy.
            val attachFile = File(images!![0].compressPath)
            if (attachFile.exists()) {
                progressDialog.setMessage(getString(R.string.str_uploading))
                progressDialog.sendEmptyMessage(1)
                val uploadTask = UploadTask(attachFile.name,
                        FileInfoBean(attachFile.name, null, FileTypeUtils.getFileType(attachFile.path), attachFile.length())
                                .also {
                                    it.locPath = images[0].compressPath
                                    it.showType = 0
                                }, object : IUploadCallback {

                    override fun onProgress(request: ResumableUploadRequest?, currentSize: Long, totalSize: Long) {
                        val i = ((currentSize * 100).toFloat() / totalSize).roundToInt()
                        progressDialog.setMessage("${getString(R.string.str_uploading)}($i/100)")
                    }

                    // On success the new attachment is put first in the list, the same as for
                    // chooser uploads.
                    override fun onSuccess(request: ResumableUploadRequest?, result: ResumableUploadResult?) {
                        progressDialog.sendEmptyMessage(2)
                        attachmentAdapter.mData.add(
                                0, UploadAttachmentBean(attachFile.name, result!!.objectKey, result.location, attachFile.length())
                        )
                        attachmentAdapter.notifyDataSetChanged()
                    }

                    override fun onFail(request: ResumableUploadRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                        progressDialog.sendEmptyMessage(2)
                        showToast(R.string.err_network)
                    }

                })
                UploadHelper.SingletonHolder.INSTANCE.uploadApproveAttachmentFile(uploadTask)
            } else {
                // Sends message 2 and shows a file error when the compressed file is missing; no
                // upload is started.
                progressDialog.sendEmptyMessage(2)
                showToast(R.string.err_file)
            }
        }
    }
}

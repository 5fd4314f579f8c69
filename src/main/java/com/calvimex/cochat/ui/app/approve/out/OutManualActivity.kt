/*
 * Lets the user fill in and submit an outwork approval, made of a start time, a picked location, a
 * reason and optional image attachments. On start it loads the "outwork" approval config and shows
 * its fixed approvers and copy recipients in two wrapping person lists. Images picked from the
 * album or camera arrive in whenGetFinalImage and are uploaded at once. Each upload result is then
 * added to the attachment list, and removing an attachment asks UploadHelper to delete it. The
 * location comes back from LocationActivity through onActivityResult and is kept in outLocation,
 * which submit requires along with a non-empty reason.
 */
package com.calvimex.cochat.ui.app.approve.out

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest
import com.alibaba.sdk.android.oss.model.ResumableUploadResult
import com.baidu.mapapi.search.core.PoiInfo
import com.bigkoo.pickerview.view.TimePickerView
import com.calvimex.appbase.callback.CommonCallback
import com.calvimex.appbase.imageloader.FinalImage
import com.calvimex.appbase.imageloader.IFinalImage
import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.utils.FileTypeUtils
import com.calvimex.appbase.utils.JsonUtil
import com.calvimex.appbase.utils.TimeUtils
import com.calvimex.appbase.view.ProgressDialogHandler
import com.calvimex.chatbase.bean.FileInfoBean
import com.smartcloud.cochat.R
import com.calvimex.cochat.base.BaseDealImageActivity
import com.calvimex.cochat.base.image.DealImageConfig
import com.calvimex.cochat.base.image.PickPictureHelper
import com.calvimex.cochat.bean.UploadAttachmentBean
import com.calvimex.cochat.bean.approve.ApproveConfigBean
import com.calvimex.cochat.bean.approve.ApprovePersonBean
import com.calvimex.cochat.bean.approve.BaseApproveDetailBean
import com.calvimex.cochat.model.ApproveModel
import com.calvimex.cochat.network.ServerResponse
import com.calvimex.cochat.network.upload.IUploadCallback
import com.calvimex.cochat.network.upload.UploadHelper
import com.calvimex.cochat.network.upload.UploadTask
import com.calvimex.cochat.ui.app.approve.ApproveAttachmentAdapter
import com.calvimex.cochat.ui.app.approve.ApprovePersonAdapter
import com.calvimex.cochat.ui.app.notice.OnDataRemovedListener
import com.calvimex.cochat.ui.location.LocationActivity
import com.calvimex.cochat.ui.view.AttachmentBox
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import kotlinx.android.synthetic.main.activity_approve_out.*
import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashMap
import kotlin.math.roundToInt

/**
 * Implements IFinalImage so that picked images reach whenGetFinalImage, and View.OnClickListener
 * for the buttons matched in onClick.
 */
class OutManualActivity : BaseDealImageActivity(), IFinalImage, View.OnClickListener {

    /**
     * Created on first access through registerViewModel; both the config load and the submit
     * request go through it.
     */
    private val approveModel: ApproveModel by lazy { registerViewModel(ApproveModel::class.java) }
    lateinit var approveAdapter: ApprovePersonAdapter
    lateinit var approveCCAdapter: ApprovePersonAdapter
    /**
     * Null until a location comes back with RESULT_OK. Submit stops while it is null, and only
     * after that check does it read the address and coordinates with !!.
     */
    var outLocation: PoiInfo? = null
    /**
     * Sheet of attachment sources shown from the attachment list's add action; only the album and
     * camera callbacks act, while the cloud and local storage ones are empty.
     */
    private val attachmentBox: AttachmentBox by lazy {
        AttachmentBox(this, object : AttachmentBox.AttachmentBoxListener {
            override fun onCloudStorage() {
            }

            override fun onLocalStorage() {
            }

            override fun onPhotoAlbum() {
                pickPicture(this@OutManualActivity, 1)
            }

            override fun onTakePhoto() {
                takePicture()
            }

        })
    }
    lateinit var attachmentAdapter: ApproveAttachmentAdapter
    /**
     * Shared by the submit request and image uploads. Each sets its message before sending message
     * 1, because onProgress rewrites the text with a percentage.
     */
    val progressDialog: ProgressDialogHandler by lazy {
        ProgressDialogHandler(
            this,
            getString(R.string.str_uploading),
            null, false
        )
    }
    /**
     * Chosen start time in epoch milliseconds. It is -1 only until initView sets it to now, the
     * time picker replaces it, and submit sends it as startTime.
     */
    var currentTime = -1L
    override fun getLayoutId(): Int = R.layout.activity_approve_out

    override fun initView(savedInstanceState: Bundle?) {
        currentTime = System.currentTimeMillis()
        // Registers this activity as the receiver of picked images, so album and camera results
        // reach whenGetFinalImage.
        initPickPicture(PickPictureHelper(this, DealImageConfig()), this)
        attachmentBox.buttonsVisible(true, true, false, false)
        approveAdapter = ApprovePersonAdapter(this)
        approveCCAdapter = ApprovePersonAdapter(this)
        attachmentAdapter =
            ApproveAttachmentAdapter(this).apply {
                addOnclickListener = object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        attachmentBox.show()
                    }
                }
                onDataRemovedListener = object : OnDataRemovedListener<UploadAttachmentBean> {
                    override fun onDataRemoved(bean: UploadAttachmentBean, position: Int) {
                        // Asks UploadHelper to delete the uploaded object by the bean's ossId with
                        // a null callback, so the outcome of the delete is not reported.
                        UploadHelper.SingletonHolder.INSTANCE.deleteFile((bean as UploadAttachmentBean).ossId, null)
                    }

                }
            }
        rv_approve_attachment.adapter = attachmentAdapter
        rv_approve_attachment.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rv_approve_person.layoutManager = FlexboxLayoutManager(this, RecyclerView.HORIZONTAL, FlexWrap.WRAP)
        rv_approve_person.adapter = approveAdapter
        rv_approve_person_cc.layoutManager = FlexboxLayoutManager(this, RecyclerView.HORIZONTAL, FlexWrap.WRAP)
        rv_approve_person_cc.adapter = approveCCAdapter
        // The result is cast to ApproveConfigBean, and a null result leaves the screen unchanged;
        // a failure only shows its message.
        approveModel.getApproveConfig("outwork",
            LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
                override fun onSuccess(result: Any?) {
                    (result as ApproveConfigBean?)?.let {
                        showData(it)
                    }
                }

                override fun onFail(error: ErrorMsg?) {
                    error?.let {
                        showToast(it.msg)
                    }
                }

            })
        )
    }

    private fun showData(data: ApproveConfigBean) {
        // The submit button is enabled here, once the config response has arrived, and the time
        // label is filled from the currentTime set in initView.
        btn_approve_out_submit.isEnabled = true
        tv_approve_out_time.text = TimeUtils.getTimeWithTimeMillis(currentTime, "yyyy/MM/dd HH:mm")
        // Each list is shown only when present and non-empty. Its entries are copied into new
        // ApprovePersonBean objects (id, name, avatar), which replace all of that adapter's data.
        data.approvers?.let {
            if (it.isNotEmpty()) {
                tv_config_fixed_approve.visibility = View.VISIBLE
                val tempData = mutableListOf<ApprovePersonBean>()
                for (i in it) {
                    tempData.add(ApprovePersonBean(i.id, i.name, i.avatar))
                }
                approveAdapter.replaceAllData(tempData)
            }
        }
        data.copyTos?.let {
            if (it.isNotEmpty()) {
                tv_config_fixed_cc.visibility = View.VISIBLE
                val tempData = mutableListOf<ApprovePersonBean>()
                for (i in it) {
                    tempData.add(ApprovePersonBean(i.id, i.name, i.avatar))
                }
                approveCCAdapter.replaceAllData(tempData)
            }
        }
    }

    override fun onClick(v: View) {
        hideSoftKeyboard()
        when (v) {
            btn_out_time -> {
                val timePicker: TimePickerView = ResourcesFlusher.createTimePicker(
                    this,
                    booleanArrayOf(true, true, true, true, true, false), object :
                        CommonCallback<Any?> {
                        override fun onNext(data: Any?) {
                            val date = data as Date
                            // A picked date replaces both currentTime and the label, using the
                            // same pattern as showData.
                            currentTime = date.time
                            tv_approve_out_time.text =
                                TimeUtils.getTimeWithTimeMillis(currentTime, "yyyy/MM/dd HH:mm")
                        }
                    })
                // preselect the currently chosen time in the picker
                if (currentTime != -1L) {
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = currentTime
                    timePicker.setDate(calendar)
                }
                timePicker.show()
            }
            btn_out_location -> {
                // request code of the location pick, checked in onActivityResult
                startActivityForResult(
                    Intent(
                        this@OutManualActivity,
                        LocationActivity::class.java
                    ), 20482
                )
            }
            btn_approve_out_submit -> {
                // Checks run in order, so with both reason and location missing only the reason
                // error is shown; -1 means no error was found.
                var errorStringID = -1
                // This check uses the raw text, so a reason of only spaces passes. No reason key
                // is then added below, because the trimmed text is empty.
                if (et_approve_reason.text == null || et_approve_reason.text!!.isEmpty()) {
                    errorStringID = R.string.err_approve_invalid_reason
                } else if (outLocation == null) {
                    errorStringID = R.string.err_location_invalid
                }
                if (errorStringID == -1) {
                    // LinkedHashMap keeps the keys in insertion order; the time and coordinates
                    // are sent as their decimal string forms.
                    val map = LinkedHashMap<String, String>()
                    map["startTime"] = "${currentTime}"
                    map["address"] = outLocation!!.address
                    map["longitude"] = "${outLocation!!.location.longitude}"
                    map["latitude"] = "${outLocation!!.location.latitude}"
                    if (et_approve_reason.text.trim().isNotEmpty()) {
                        map["reason"] = et_approve_reason.text.trim().toString()
                    }
                    // Attachments are sent as JSON only when the list has items, so an empty list
                    // sends no readmeFiles key.
                    attachmentAdapter.mData?.let {
                        if (it.isNotEmpty()) {
                            map["readmeFiles"] = JsonUtil.toJson(attachmentAdapter.mData)
                        }
                    }
                    progressDialog.setMessage(getString(R.string.str_hint_loading))
                    // Message 1 is sent before the request, and message 2 is sent on both success
                    // and failure.
                    progressDialog.sendEmptyMessage(1)
                    approveModel.submitOut(
                        map,
                        LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
                            override fun onSuccess(result: Any?) {
                                progressDialog.sendEmptyMessage(2)
                                (result as ServerResponse<*>?)?.let {
                                    showToast(it.message)
                                }
                                // The activity closes only on success; on failure it stays open
                                // with the form intact so submit can be pressed again.
                                finish()
                            }

                            override fun onFail(error: ErrorMsg?) {
                                progressDialog.sendEmptyMessage(2)
                                error?.let {
                                    showToast(it.msg)
                                }
                            }

                        })
                    )
                } else {
                    showToast(errorStringID)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK results for the location request are handled, so a cancelled pick keeps
        // any earlier location and label.
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    20482 -> {
                        // A result without the address_detail extra also leaves the earlier
                        // location untouched.
                        if (null == data || !data.hasExtra("address_detail")) {
                            return
                        }
                        val addressDetail: PoiInfo? = data.getParcelableExtra("address_detail")
                        outLocation = addressDetail!!
                        tv_approve_out_location.text = addressDetail.address
                    }
                }
            }
        }
    }

    /**
     * Only the first image is uploaded, read from its compressed path. If that file does not
     * exist, message 2 is sent without starting an upload.
     */
    override fun whenGetFinalImage(data: MutableList<FinalImage>?, isCamera: Boolean) {
        if (data?.isNotEmpty() == true) {
            val file = File(data[0].compressPath)
            if (file.exists()) {
                progressDialog.setMessage(getString(R.string.str_uploading))
                progressDialog.sendEmptyMessage(1)
                // The UploadTask is named after the file and carries a FileInfoBean holding the
                // name, the detected file type, the size and the local path.
                UploadHelper.SingletonHolder.INSTANCE.uploadApproveAttachmentFile(
                    UploadTask(
                        file.name,
                        FileInfoBean(
                            file.name,
                            null,
                            FileTypeUtils.getFileType(file.path),
                            file.length()
                        ).apply {
                            locPath = data[0].compressPath
                            showType = 0
                        },
                        object : IUploadCallback {
                            override fun onSuccess(
                                request: ResumableUploadRequest?,
                                result: ResumableUploadResult?
                            ) {
                                progressDialog.sendEmptyMessage(2)
                                // The new attachment goes to index 0, so the newest upload is
                                // listed first. It stores the result's objectKey and location
                                // along with the file name and size.
                                attachmentAdapter.mData.add(
                                    0,
                                    UploadAttachmentBean(file.name, result!!.objectKey, result.location, file.length())
                                )
                                attachmentAdapter.notifyDataSetChanged()
                            }

                            override fun onFail(
                                request: ResumableUploadRequest?,
                                clientExcepion: ClientException?,
                                serviceException: ServiceException?
                            ) {
                                progressDialog.sendEmptyMessage(2)
                                // Client and service failures show the same network error, and
                                // nothing is added to the attachment list.
                                showToast(R.string.err_network)
                            }

                            override fun onProgress(request: ResumableUploadRequest?, currentSize: Long, totalSize: Long) {
                                // The percentage is currentSize times 100 divided by totalSize,
                                // rounded. For example, 512 of 2048 bytes gives 51200 / 2048 = 25,
                                // shown as (25/100) after the uploading text.
                                val process = ((currentSize * 100).toFloat() / totalSize).roundToInt()
                                progressDialog.setMessage("${getString(R.string.str_uploading)}($process/100)")

                            }
                        })
                )
            } else {
                progressDialog.sendEmptyMessage(2)
            }
        }
    }
}

/*
 * Runs an approval form: the user picks a type and a date, enters an amount, reason and optional
 * note, attaches uploaded files, and submits everything through ApproveModel. initView wires the
 * adapters, the amount watcher and the config request; the loaded configBean then supplies the
 * type list and the fixed approver and copy-to lists. Attachments reach the upload path from two
 * places, onActivityResult for local files and whenGetFinalImage for album or camera images. Both
 * upload through UploadHelper and add the result to attachmentAdapter.mData. The submit branch
 * reads feiYongType, feiYongTime, the text fields and mData, and sends them all as one string map.
 */
package com.calvimex.cochat.ui.app.approve.feiyong

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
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
import com.calvimex.appbase.view.ProgressDialogHandler
import com.calvimex.chatbase.bean.FileInfoBean
import com.calvimex.cochat.base.BaseDealImageActivity
import com.calvimex.cochat.base.image.DealImageConfig
import com.calvimex.cochat.base.image.PickPictureHelper
import com.calvimex.cochat.bean.UploadAttachmentBean
import com.calvimex.cochat.bean.approve.ApprovePersonBean
import com.calvimex.cochat.bean.approve.FeiYongConfigBean
import com.calvimex.cochat.model.ApproveModel
import com.calvimex.cochat.network.ServerResponse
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
import kotlinx.android.synthetic.main.activity_feiyong.*

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import kotlin.math.roundToInt

// Request code for picking a local file as attachment
private const val REQUEST_PICK_FILE = 16389

/**
 * 费用申请
 */
class FeiYongActivity : BaseDealImageActivity(), IFinalImage, View.OnClickListener {

    private val approveModel by lazy { registerViewModel(ApproveModel::class.java) }

    /**
     * Built lazily on first show(), from the attachment list's add button; the local-storage
     * option needs the external-storage permission before it opens a chooser, and album and camera
     * go through the pick-picture helper set up in initView.
     */
    val attachmentBox: AttachmentBox by lazy { AttachmentBox(this, object : AttachmentBox.AttachmentBoxListener {
        override fun onCloudStorage() {
        }

        override fun onLocalStorage() {
            ResourcesFlusher.requestExternalStoragePermissions(this@FeiYongActivity, object : PermissionUtil.PermissionListener {
                override fun onPermissionGranted(requestCode: Int) {
                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                    // Any MIME type with CATEGORY_OPENABLE lets the chooser offer every file the
                    // user can open; the selection comes back in onActivityResult under
                    // REQUEST_PICK_FILE.
                    intent.type = "*/*"
                    intent.addCategory(Intent.CATEGORY_OPENABLE)

                    try {
                        startActivityForResult(
                                Intent.createChooser(intent, getString(R.string.add_file)), REQUEST_PICK_FILE)
                    } catch (ex: ActivityNotFoundException) {
                        // Without an app that handles ACTION_GET_CONTENT, startActivityForResult
                        // throws, and the user gets a toast instead of a crash.
                        showToast("Please install a File Manager.")
                    }
                }
            })
        }

        override fun onPhotoAlbum() {
            pickPicture(this@FeiYongActivity, 1)
        }

        override fun onTakePhoto() {
            takePicture()
        }

    }) }

    /**
     * Filled only from the loaded config and shown as wrapping rows; approveAdapter holds
     * approvers and approveCCAdapter holds copy-to people.
     */
    private lateinit var approveAdapter: ApprovePersonAdapter
    private lateinit var approveCCAdapter: ApprovePersonAdapter
    /**
     * Its mData is the attachment list: uploads prepend to it, and submit serializes it as
     * readmeFiles.
     */
    private lateinit var attachmentAdapter: ApproveAttachmentAdapter

    /**
     * One lazy dialog shared by uploads and submit; callers set the message text before sending
     * message 1, and every callback sends message 2.
     */
    val progressDialog by lazy { ProgressDialogHandler(this, getString(R.string.str_uploading), null, false) }


    /**
     * Stays null until getFeiYongConfig succeeds, and while it is null the type picker does not
     * open.
     */
    private var configBean: FeiYongConfigBean? = null

    override fun getLayoutId(): Int  = R.layout.activity_feiyong

    override fun initView(savedInstanceState: Bundle?) {
        // Hands this activity over as the IFinalImage, so picked or taken images end up in
        // whenGetFinalImage.
        initPickPicture(PickPictureHelper(this, DealImageConfig()), this)
        
        approveAdapter = ApprovePersonAdapter(this)
        approveCCAdapter = ApprovePersonAdapter(this)
        attachmentAdapter = ApproveAttachmentAdapter(this).apply {
            addOnclickListener = View.OnClickListener { attachmentBox.show() }
            onDataRemovedListener = object : OnDataRemovedListener<UploadAttachmentBean> {
                override fun onDataRemoved(bean: UploadAttachmentBean, index: Int) {
                    // Removing an attachment also deletes its uploaded object by ossId; the null
                    // callback means the outcome of that delete is not observed.
                    UploadHelper.getInstance().deleteFile(bean.ossId, null)
                }
            }
        }

        rv_approve_attachment.adapter = attachmentAdapter
        rv_approve_attachment.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        rv_approve_person.layoutManager = FlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP)
        rv_approve_person.adapter = approveAdapter
        rv_approve_person_cc.layoutManager = FlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP)
        rv_approve_person_cc.adapter = approveCCAdapter

        // Mirrors the amount field into tv_feiyong_amount through ResourcesFlusher.digitUppercase.
        feiyong_amount_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // onTextChanged updates only on non-empty text, so clearing the field would
                // otherwise leave the last converted amount showing.
                if (s != null && s.isEmpty()) {
                    tv_feiyong_amount.text = ""
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                if (s != null && s.isNotEmpty()) {
                    tv_feiyong_amount.text = ResourcesFlusher.digitUppercase(s.toString())
                }
            }
        })

        // 配置
        approveModel.getFeiYongConfig(LiveDataListener(this, object : LiveDataListenerCallback<FeiYongConfigBean> {
            // A null bean is ignored, so neither configBean nor the submit button changes.
            override fun onSuccess(t: FeiYongConfigBean?) {
                val bean = t
                if (bean != null) {
                    configBean = bean
                    btn_approve_feiyong_submit.isEnabled = true
                    val approversBeans = bean.approvers
                    // The fixed-approver label and list appear only when the config has at least
                    // one approver; replaceAllData swaps out anything shown before.
                    if (!approversBeans.isNullOrEmpty()) {
                        tv_config_fixed_approve.visibility = View.VISIBLE

                        val list = ArrayList<ApprovePersonBean>()
                        for (beanResult in approversBeans) {
                            val result = ApprovePersonBean(beanResult.id, beanResult.name, beanResult.avatar)
                            list.add(result)
                        }
                        approveAdapter.replaceAllData(list)
                    }
                    val copyToBeans = bean.copyTos
                    // Copy-to people follow the same rule as approvers: the section shows only for
                    // a non-empty list.
                    if (!copyToBeans.isNullOrEmpty()) {
                        tv_config_fixed_cc.visibility = View.VISIBLE

                        val list = ArrayList<ApprovePersonBean>()
                        for (beanResult in copyToBeans) {
                            val result = ApprovePersonBean(beanResult.id, beanResult.name, beanResult.avatar)
                            list.add(result)
                        }
                        approveCCAdapter.replaceAllData(list)
                    }
                }
            }

            override fun onFail(t: ErrorMsg?) {
                t?.apply {
                    // A null ErrorMsg produces no toast.
                    showToast(t.msg)
                }
            }

        }))

        // Registers this activity as the click listener for the time row.
        setViewsOnclickListener(this, feiyong_time_fl)
    }

    /**
     * -1 marks that no type has been picked yet; submit validation tests for exactly this value.
     */
    private var feiYongType = -1L

    override fun onClick(v: View?) {
        // Closes the keyboard before any picker or the submit request starts.
        hideSoftKeyboard()
        when(v) {
            yongzhang_type_fl -> {
                if (configBean != null && !configBean!!.feiYongTypes.isNullOrEmpty()) {
                    val typesBeans = configBean!!.feiYongTypes
                    val typeBeanList = ArrayList<CommonPickerBean>()
                    for (beanResult in typesBeans) {
                        val result = CommonPickerBean(beanResult.id, beanResult.name)
                        typeBeanList.add(result)
                    }
                    // 弹出 picker view
                    ResourcesFlusher.createPickerView(this, typeBeanList, object : CommonCallback<CommonPickerBean> {
                        override fun onNext(res: CommonPickerBean) {
                            // Only the id is kept for the request; the name is shown to the user.
                            feiYongType = res.id
                            feiyong_type_tv.text = res.name
                        }

                    }).show()
                }
            }

            feiyong_time_fl -> {
                // 弹出 date picker
                val builder = ResourcesFlusher.createTimePickerBuilder(this, booleanArrayOf(true,true,true,false,false,false), object : CommonCallback<Date> {
                    override fun onNext(res: Date) {
                        // The chosen Date is stored for submit and shown as year/month/day in the
                        // device locale.
                        feiYongTime = res
                        feiyong_time_tv.text = SimpleDateFormat("yyyy/MM/dd", Locale.getDefault()).format(res)
                    }
                })
                // Reopening the picker starts at the date chosen before rather than the builder's
                // default.
                if (feiYongTime != null) {
                    val calendar = Calendar.getInstance()
                    calendar.time = feiYongTime!!
                    builder.setDate(calendar)
                }
                builder.isCenterLabel(false)
                builder.build().show()
            }

            btn_approve_feiyong_submit -> {
                // 提交
                val errMsgId = when {
                    feiYongType == -1L -> {
                        R.string.err_approve_invalid_type_feiyong
                    }
                    feiYongTime == null -> {
                        R.string.err_approve_invalid_time
                    }
                    feiyong_amount_et.text.isNullOrEmpty() -> {
                        R.string.err_approve_invalid_amount
                    }
                    et_approve_reason.text.isNullOrEmpty() -> {
                        R.string.err_approve_invalid_reason
                    }
                    else -> {
                        -1
                    }
                }
                if (errMsgId != -1) {
                    showToast(errMsgId)
                } else {
                    // Every value is a string: the type id, the amount exactly as typed, the date
                    // as epoch milliseconds from Date.time, and the trimmed reason.
                    val paramsMap = mutableMapOf<String, String>(
                            "expenseTypeId" to feiYongType.toString(),
                            "amount" to feiyong_amount_et.text.toString(),
                            "usedTime" to feiYongTime!!.time.toString(),
                            "reason" to et_approve_reason.text.toString().trim())
                    // The emptiness test comes before trimming, so a note of only spaces is sent
                    // as an empty string.
                    if (!et_approve_note.text.isNullOrEmpty()) {
                        paramsMap["note"] = et_approve_note.text.toString().trim()
                    }
                    if (!attachmentAdapter.mData.isNullOrEmpty()) {
                        // Sent only when at least one attachment was uploaded, as a JSON array of
                        // UploadAttachmentBean.
                        paramsMap["readmeFiles"] = JsonUtil.toJson(attachmentAdapter.mData)
                    }
                    progressDialog.setMessage(getString(R.string.str_hint_loading))
                    progressDialog.sendEmptyMessage(1)
                    approveModel.submitFeiYongApprove(paramsMap, LiveDataListener(this, object : LiveDataListenerCallback<ServerResponse<Any>> {
                        override fun onSuccess(t: ServerResponse<Any>?) {
                            // On success the dialog is closed, any server message is shown and the
                            // form finishes.
                            progressDialog.sendEmptyMessage(2)
                            val result = t
                            result?.apply {
                                showToast(result.message)
                            }
                            finish()
                        }

                        // On failure the form stays open with its inputs intact, so the user can
                        // submit again.
                        override fun onFail(t: ErrorMsg?) {
                            progressDialog.sendEmptyMessage(2)
                            t?.apply {
                                showToast(t.msg)
                            }
                        }
                    }))
                }
            }
        }
    }

    private var feiYongTime: Date? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled results are ignored, and so are request codes other than REQUEST_PICK_FILE.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_PICK_FILE) {
                // The content Uri is resolved to a file path; an empty or null path ends with the
                // err_file toast and no upload.
                val path = ResourcesFlusher.getPathByUri4kitkat(this, data?.data)
                if (path.isNullOrEmpty()) {
                    showToast(R.string.err_file)
                } else {
                    progressDialog.setMessage(getString(R.string.str_uploading))
                    progressDialog.sendEmptyMessage(1)
                    val file = File(path)
                    val bean = FileInfoBean(file.name, null, FileTypeUtils.getFileType(path), file.length())
                    bean.showType = 0
                    bean.locPath = path
                    UploadHelper.getInstance().uploadApproveAttachmentFile(
                            UploadTask(
                                    file.name,
                                    bean,
                                    object :IUploadCallback {
                                        override fun onSuccess(request: ResumableUploadRequest?, result: ResumableUploadResult?) {
                                            progressDialog.sendEmptyMessage(2)
                                            // Prepending at index 0 puts the newest attachment
                                            // first; objectKey and location from the upload result
                                            // are what submit later serializes.
                                            attachmentAdapter.mData.add(0, UploadAttachmentBean(file.name, result!!.objectKey, result.location, file.length()))
                                            attachmentAdapter.notifyDataSetChanged()
                                        }

                                        override fun onFail(request: ResumableUploadRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                                            progressDialog.sendEmptyMessage(2)
                                            // A failed upload adds nothing to mData, so the form's
                                            // attachments stay as they were.
                                            showToast(R.string.err_network)
                                        }

                                        override fun onProgress(request: ResumableUploadRequest?, currentSize: Long, totalSize: Long) {
                                            // Percentage rounded to a whole number: 512 of 2048
                                            // bytes gives 51200/2048 = 25.0, so the message ends
                                            // in "(25/100)", while 1 of 3 gives 33.33, shown as
                                            // 33.
                                            val progress = ((currentSize * 100).toFloat()/totalSize).roundToInt()
                                            progressDialog.setMessage(getString(R.string.str_uploading)+"($progress/100)")
                                        }
                                    }
                            )
                    )
                }
            }
        }
    }

    /**
     * Only the first image in the list is uploaded. If its compressed file does not exist, the
     * method returns without a dialog or a message.
     */
    override fun whenGetFinalImage(list: MutableList<FinalImage>?, isCamera: Boolean) {
        if (!list.isNullOrEmpty()) {
            val file = File(list[0].compressPath)
            if (file.exists()) {
                progressDialog.setMessage(getString(R.string.str_uploading))
                progressDialog.sendEmptyMessage(1)
                UploadHelper.getInstance().uploadApproveAttachmentFile(
                        UploadTask(
                                file.name,
                                FileInfoBean(file.name, null, FileTypeUtils.getFileType(file.path), file.length()).apply {
                                    locPath = list[0].compressPath
                                    this.showType = 0
                                },
                                object :IUploadCallback {
                                    override fun onSuccess(request: ResumableUploadRequest?, result: ResumableUploadResult?) {
                                        progressDialog.sendEmptyMessage(2)
                                        // Same handling as a local file: the new entry goes to the
                                        // front and the whole list is redrawn.
                                        attachmentAdapter.mData.add(0, UploadAttachmentBean(file.name, result!!.objectKey, result.location, file.length()))
                                        attachmentAdapter.notifyDataSetChanged()
                                    }

                                    override fun onFail(request: ResumableUploadRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                                        progressDialog.sendEmptyMessage(2)
                                        showToast(R.string.err_network)
                                    }

                                    override fun onProgress(request: ResumableUploadRequest?, currentSize: Long, totalSize: Long) {
                                        // Progress is computed the same way as for local files,
                                        // for example 1 of 4 bytes shows "(25/100)".
                                        val progress = ((currentSize * 100).toFloat()/totalSize).roundToInt()
                                        progressDialog.setMessage(getString(R.string.str_uploading)+"($progress/100)")
                                    }
                                }
                        )
                )
            }
        }
    }
}

/*
 * Builds and submits a purchase approval request made of a reason, an expected delivery date, one
 * or more purchase line items and optional attachments. initView fetches the "purchase" approval
 * config, and only its success branch with a non-null config enables the submit button, seeds one
 * empty line item and fills the fixed approver and CC lists. Attachments come from the album, the
 * camera or a system file chooser. Each file is uploaded through the shared UploadHelper singleton
 * behind a progress dialog and is prepended to attachmentAdapter only after the upload succeeds.
 * On submit, onClick checks the reason, then the date, then every line item, and only then builds
 * the request map.
 */
package com.calvimex.cochat.ui.app.approve.caigou

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.NestedScrollView
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView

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
import com.calvimex.cochat.bean.approve.CaiGouListBean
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

import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.HashMap

import kotlin.math.roundToInt

/**
 * Implements IFinalImage so the picker helper registered in initView can hand back compressed
 * images through whenGetFinalImage. onClick handles both the date field and the submit button.
 */
class CaiGouActivity : BaseDealImageActivity(), IFinalImage, View.OnClickListener {
    /**
     * The four adapters are lateinit and assigned in initView, so any use before initView throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var approveAdapter: ApprovePersonAdapter
    private lateinit var approveCCAdapter: ApprovePersonAdapter
    private lateinit var caigouAdapter: ApproveCaiGouAdapter
    private lateinit var attachmentAdapter: ApproveAttachmentAdapter

    private val approveModel by lazy { registerViewModel(ApproveModel::class.java) }
    /**
     * Built on first use, which is when the attachment list's add button calls show(). Each option
     * leads to an upload path that ends by adding an entry to attachmentAdapter.
     */
    private val attachmentBox by lazy {
        AttachmentBox(this, object : AttachmentBox.AttachmentBoxListener {
            override fun onPhotoAlbum() {
                // The picked image comes back through whenGetFinalImage, because initView
                // registered this activity with the PickPictureHelper.
                pickPicture(this@CaiGouActivity, 1)
            }

            override fun onCloudStorage() {

            }

            override fun onLocalStorage() {
                // The file chooser opens only after the storage permission is granted. Request
                // code 16389 must match the branch in onActivityResult, or the chosen file is
                // silently ignored.
                ResourcesFlusher.requestExternalStoragePermissions(this@CaiGouActivity, object : PermissionUtil.PermissionListener {
                    override fun onPermissionGranted(requestCode: Int) {
                        val intent = Intent(Intent.ACTION_GET_CONTENT)
                        intent.type = "*/*"
                        intent.addCategory(Intent.CATEGORY_OPENABLE)
                        try {
                            // createChooser throws ActivityNotFoundException when no app can
                            // handle the intent, so the catch turns that case into a toast instead
                            // of a crash.
                            startActivityForResult(Intent.createChooser(intent, getString(R.string.add_file)), 16389)
                        } catch (ex: ActivityNotFoundException) {
                            showToast("Please install a File Manager.")
                        }
                    }
                })
            }

            override fun onTakePhoto() {
                takePicture()
            }
        })
    }
    /**
     * Throughout this activity, message 1 is sent before an upload or a submit starts and message
     * 2 when it ends, on success and on failure alike.
     */
    val progressDialog by lazy {
        ProgressDialogHandler(this, getString(R.string.str_uploading), null, false)
    }

    /**
     * -1 means no date has been chosen yet. Submit validation and the picker's preselection both
     * test for it.
     */
    private var caigouTime = -1L

    override fun getLayoutId(): Int {
        return R.layout.activity_caigou
    }

    override fun initView(savedInstanceState: Bundle?) {
        val config = DealImageConfig()
        initPickPicture(PickPictureHelper(this, config), this)
        approveAdapter = ApprovePersonAdapter(this)
        approveCCAdapter = ApprovePersonAdapter(this)
        caigouAdapter = ApproveCaiGouAdapter(this)
        attachmentAdapter = ApproveAttachmentAdapter(this).apply {
            // The adapter's add button is the only place the attachment chooser box is opened.
            addOnclickListener = View.OnClickListener { attachmentBox.show() }
            onDataRemovedListener = object : OnDataRemovedListener<UploadAttachmentBean> {
                override fun onDataRemoved(data: UploadAttachmentBean?, position: Int) {
                    val attachment = data as UploadAttachmentBean
                    // Removing an attachment from the list also deletes its uploaded object by
                    // ossId. A null callback is passed, so the outcome of the delete is ignored.
                    UploadHelper.SingletonHolder.INSTANCE.deleteFile(attachment.ossId, null)
                }
            }
        }

        findViewById<RecyclerView>(R.id.rv_caigou_attachment).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = attachmentAdapter
        }
        findViewById<RecyclerView>(R.id.rv_approve_caigou).apply {
            // Scrolling is handed to the surrounding NestedScrollView. Submit validation scrolls
            // that outer view, not this list, to bring a failing row into sight.
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            adapter = caigouAdapter
        }

        findViewById<RecyclerView>(R.id.rv_approve_person).apply {
            // Approver avatars flow left to right and wrap onto new lines instead of scrolling.
            layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
            adapter = approveAdapter
        }
        findViewById<RecyclerView>(R.id.rv_approve_person_cc).apply {
            layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
            adapter = approveCCAdapter
        }
        // The submit button is enabled only inside onSuccess, and only when the config is
        // non-null. On failure or an empty result the form stays unsubmittable.
        approveModel.getApproveConfig("purchase", LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
            override fun onFail(msg: ErrorMsg?) {
                msg?.let { showToast(it.msg) }
            }

            override fun onSuccess(result: Any?) {
                val data = result as ApproveConfigBean?
                data?.let {
                    findViewById<Button>(R.id.btn_approve_caigou_submit).isEnabled = true
                    // Adds one blank line item so the form starts with a row to fill in. The
                    // validation loop later checks every row in mData, including this one.
                    caigouAdapter.mData.add(CaiGouListBean())
                    caigouAdapter.notifyDataSetChanged()
                    // The fixed-approver label is shown and the list replaced only when approvers
                    // is non-null and non-empty. Otherwise the adapter keeps whatever it held.
                    it.approvers?.let { approvers ->
                        if (approvers.isNotEmpty()) {
                            findViewById<TextView>(R.id.tv_config_fixed_approve).visibility = View.VISIBLE
                            val approver = arrayListOf<ApprovePersonBean>()
                            for (item in approvers) {
                                approver.add(ApprovePersonBean(item.id, item.name, item.avatar))
                            }
                            approveAdapter.replaceAllData(approver)
                        }
                    }
                    // Same rule as the approvers above, applied to the CC list and its own label.
                    it.copyTos?.let { copyToList ->
                        if (copyToList.isNotEmpty()) {
                            findViewById<TextView>(R.id.tv_config_fixed_cc).visibility = View.VISIBLE
                            val copyTos = arrayListOf<ApprovePersonBean>()
                            for (item in copyToList) {
                                copyTos.add(ApprovePersonBean(item.id, item.name, item.avatar))
                            }
                            approveCCAdapter.replaceAllData(copyTos)
                        }
                    }
                }
            }
        }))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                16389 -> {
                    // Turns the returned content Uri into a file path. A null or empty path, for
                    // example when the result has no data, ends in the error toast and no upload.
                    val filePath = ResourcesFlusher.getPathByUri4kitkat(this, data?.data)
                    if (filePath.isNullOrEmpty()) {
                        showToast(R.string.err_file)
                    } else {
                        progressDialog.setMessage(getString(R.string.str_uploading))
                        progressDialog.sendEmptyMessage(1)
                        val file = File(filePath)
                        // showType 0 and locPath are set on the bean before it is wrapped in the
                        // UploadTask that UploadHelper runs.
                        val bean = FileInfoBean(file.name, null, FileTypeUtils.getFileType(filePath), file.length())
                        bean.showType = 0
                        bean.locPath = filePath
                        UploadHelper.SingletonHolder.INSTANCE.uploadApproveAttachmentFile(
                            UploadTask(file.name, bean, object : IUploadCallback {
                                override fun onSuccess(request: ResumableUploadRequest?, result: ResumableUploadResult?) {
                                    progressDialog.sendEmptyMessage(2)
                                    // Inserting at index 0 puts the newest upload first. The
                                    // result's objectKey and location are stored so the submit
                                    // step can serialize them as readmeFiles.
                                    attachmentAdapter.mData.add(0, UploadAttachmentBean(file.name, result!!.objectKey,
                                        result.location, file.length()))
                                    attachmentAdapter.notifyDataSetChanged()
                                }

                                override fun onProgress(request: ResumableUploadRequest?, currentSize: Long, totalSize: Long) {
                                    // Percent is currentSize*100 divided as a float by totalSize
                                    // and rounded. For example, 512 of 2048 bytes gives 51200/2048
                                    // = 25, shown as "(25/100)".
                                    val percent = ((currentSize * 100).toFloat() / totalSize).roundToInt()
                                    progressDialog.setMessage("${getString(R.string.str_uploading)}($percent/100)")
                                }

                                override fun onFail(request: ResumableUploadRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                                    // Dismisses the dialog and shows a network error. Nothing is
                                    // added to the list, so a failed upload leaves no attachment
                                    // behind.
                                    progressDialog.sendEmptyMessage(2)
                                    showToast(R.string.err_network)
                                }
                            })
                        )
                    }
                }
            }
        }
    }

    override fun onClick(view: View?) {
        // Hides the keyboard before either branch runs, so a field still being edited does not
        // cover the picker or the toast.
        hideSoftKeyboard()

        when (view) {
            // when matches the clicked view by equality against each looked-up view. A click on
            // any other view does nothing beyond hiding the keyboard.
            findViewById<FrameLayout>(R.id.caigou_time_fl) -> {
                // The flag array is passed unchanged. The chosen Date is kept in milliseconds and
                // shown as yyyy/MM/dd.
                val pickerView = ResourcesFlusher.createTimePickerBuilder(this, booleanArrayOf(true, true, true, false, false, false), object : CommonCallback<Any?> {
                    override fun onNext(date: Any?) {
                        caigouTime = (date as Date).time
                        findViewById<TextView>(R.id.caigou_time_tv).text = TimeUtils.getTimeWithTimeMillis(caigouTime, "yyyy/MM/dd")
                    }
                })
                // Reopening the picker starts at the date already chosen instead of the default.
                if (caigouTime != -1L) {
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = caigouTime
                    pickerView.setDate(calendar)
                }
                pickerView.mPickerOptions.isCenterLabel = false //设置是否显示年月日标签
                pickerView.build().show()
            }
            findViewById<Button>(R.id.btn_approve_caigou_submit) -> {
                // -1 means no error. Any other value is the string resource shown in the toast.
                var error = -1
                // The `!= false` test also treats null text as an empty reason. This check comes
                // first and scrolls back to the top.
                if (findViewById<EditText>(R.id.et_approve_reason).text?.toString()?.isEmpty() != false) {
                    findViewById<NestedScrollView>(R.id.nsv_caigou).smoothScrollTo(0, 0)
                    error = R.string.err_approve_invalid_reason
                } else if (caigouTime != -1L) {
                    for (i in caigouAdapter.mData.indices) {
                        // Each row is checked in the order name, desc, number, amount, and -1
                        // marks an unset number or amount. For example, if row 0 is complete and
                        // row 1 has no desc, error becomes the desc message at i = 1.
                        error = with(caigouAdapter.mData[i]) {
                            when {
                                name.isNullOrEmpty() -> R.string.err_approve_invalid_caigou_name
                                desc.isNullOrEmpty() -> R.string.err_approve_invalid_caigou_desc
                                number == -1 -> R.string.err_approve_invalid_caigou_number
                                amount == -1.0 -> R.string.err_approve_invalid_caigou_amount
                                else -> -1
                            }
                        }
                        if (error != -1) {
                            // Scrolls the outer view to the failing row's top. findViewByPosition
                            // can return null for a row that is not laid out, and then the toast
                            // is still shown but no scroll happens.
                            val view = (findViewById<RecyclerView>(R.id.rv_approve_caigou).layoutManager as LinearLayoutManager).findViewByPosition(i)
                            view?.let {
                                findViewById<NestedScrollView>(R.id.nsv_caigou).smoothScrollTo(0, it.top)
                            }
                            // Stops at the first failing row, so only one error is reported per
                            // tap.
                            break
                        }
                    }
                } else {
                    findViewById<NestedScrollView>(R.id.nsv_caigou).smoothScrollTo(0, 0)
                    error = R.string.err_approve_invalid_caigou_time
                }
                if (error == -1) {
                    // Every value is sent as a string. The date goes as epoch milliseconds, and
                    // the line items and attachments go as JSON from the adapters' data lists.
                    val params = HashMap<String, String>()
                    params["reason"] = findViewById<EditText>(R.id.et_approve_reason).text.toString().trim()
                    params["expectDeliveryTime"] = caigouTime.toString()
                    params["purchaseItem"] = JsonUtil.toJson(caigouAdapter.mData)
                    // readmeFiles is sent only when at least one attachment exists. Otherwise the
                    // key is left out of the map.
                    if (attachmentAdapter.itemCount != 0) {
                        params["readmeFiles"] = JsonUtil.toJson(attachmentAdapter.mData)
                    }
                    progressDialog.setMessage(getString(R.string.str_hint_loading))
                    progressDialog.sendEmptyMessage(1)
                    approveModel.submitApproveCaiGou(params, LiveDataListener(this,
                        object : LiveDataListenerCallback<Any?> {
                            override fun onSuccess(result: Any?) {
                                progressDialog.sendEmptyMessage(2)
                                (result as ServerResponse<*>?)?.let {
                                    showToast(it.message)
                                }
                                // The activity closes after any successful response, once the
                                // server's message has been shown.
                                finish()
                            }

                            override fun onFail(msg: ErrorMsg?) {
                                // On failure the dialog closes and the form stays open with its
                                // data intact, so the user can submit again.
                                progressDialog.sendEmptyMessage(2)
                                msg?.let { showToast(it.msg) }
                            }
                        }))
                } else {
                    showToast(error)
                }
            }
        }
    }

    override fun whenGetFinalImage(listImage: MutableList<FinalImage>?, origin: Boolean) {
        // A null or empty list is ignored entirely. Only the first image's compressed file is
        // uploaded.
        if (!listImage.isNullOrEmpty()) {
            val file = File(listImage[0].compressPath)
            if (file.exists()) {
                progressDialog.setMessage(getString(R.string.str_uploading))
                progressDialog.sendEmptyMessage(1)
                // Follows the same upload flow as the file-chooser branch, but the path is the
                // picker's compressPath instead of a path resolved from a Uri.
                UploadHelper.SingletonHolder.INSTANCE.uploadApproveAttachmentFile(
                    UploadTask(file.name, FileInfoBean(file.name, null, FileTypeUtils.getFileType(file.path),
                            file.length()).apply {
                            locPath = listImage[0].compressPath
                            showType = 0
                        }, object : IUploadCallback {
                            override fun onSuccess(request: ResumableUploadRequest?, result: ResumableUploadResult?) {
                                progressDialog.sendEmptyMessage(2)
                                attachmentAdapter.mData.add(0, UploadAttachmentBean(file.name, result!!.objectKey,
                                    result.location, file.length()))
                                attachmentAdapter.notifyDataSetChanged()
                            }

                            override fun onProgress(request: ResumableUploadRequest?, currentSize: Long, totalSize: Long) {
                                val percent = ((currentSize * 100).toFloat() / totalSize).roundToInt()
                                progressDialog.setMessage("${getString(R.string.str_uploading)}($percent/100)")
                            }

                            override fun onFail(request: ResumableUploadRequest?, clientException: ClientException?, serviceException: ServiceException?) {
                                progressDialog.sendEmptyMessage(2)
                                showToast(R.string.err_network)
                            }
                        })
                )
            } else {
                // Message 2 is sent even though this branch never showed the dialog, and then the
                // missing file is reported as a file error.
                progressDialog.sendEmptyMessage(2)
                showToast(R.string.err_file)
            }
        }
    }
}

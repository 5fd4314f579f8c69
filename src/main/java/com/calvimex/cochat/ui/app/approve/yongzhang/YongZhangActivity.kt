/*
 * Collects a form with a type, a date, a file name, a file count, a reason and optional
 * attachments, then submits it through ApproveModel. initView wires the three lists and observes
 * the config LiveData, which unlocks submit, fills the fixed approver and copy-to lists, and
 * supplies the type options. Attachments come either from the image picker (whenGetFinalImage) or
 * from the system file chooser (onActivityResult). Both routes upload through UploadHelper and
 * prepend each successful result to attachmentAdapter.mData, which is serialized into the submit
 * parameters. The click handlers and the submit check share configBean, yongZhangType (-1 until
 * chosen) and yongZhangTime (null until chosen).
 */
package com.calvimex.cochat.ui.app.approve.yongzhang

import android.content.ActivityNotFoundException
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
import com.calvimex.cochat.bean.approve.YongZhangConfigBean
import com.calvimex.cochat.model.ApproveModel
import com.calvimex.cochat.network.ServerResponse
import com.calvimex.appbase.utils.TimeUtils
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
import kotlinx.android.synthetic.main.activity_yongzhang.*

import java.io.File
import java.util.Calendar
import java.util.Date

import kotlin.math.roundToInt

class YongZhangActivity : BaseDealImageActivity(), IFinalImage, View.OnClickListener {
    /**
     * Only the first image of the result is uploaded, and an empty or null list does nothing. The
     * dialog is sent message 1 before the upload and message 2 on every outcome, including a
     * compressed file that no longer exists.
     */
    override fun whenGetFinalImage(finalImages: MutableList<FinalImage>?, useOrigin: Boolean) {
        if (!finalImages.isNullOrEmpty()) {
            val file = File(finalImages[0].compressPath)
            if (file.exists()) {
                progressDialog.setMessage(getString(R.string.str_uploading))
                progressDialog.sendEmptyMessage(1)
                // The task is keyed by the file name and carries a FileInfoBean built from the
                // compressed path, with showType 0 and locPath set so the uploader can read the
                // local file.
                UploadHelper.SingletonHolder.INSTANCE.uploadApproveAttachmentFile(
                    UploadTask(file.name, FileInfoBean(file.name, null, FileTypeUtils.getFileType(file.path), file.length()).also {
                        it.locPath = finalImages[0].compressPath
                        it.showType = 0
                    },
                        object : IUploadCallback{
                            override fun onSuccess(
                                request: ResumableUploadRequest?,
                                result: ResumableUploadResult?
                            ) {
                                progressDialog.sendEmptyMessage(2)
                                // Inserting at index 0 puts the newest attachment first. Submit
                                // later serializes this same list, so only uploads that finished
                                // successfully reach the server.
                                attachmentAdapter.mData.add(0, UploadAttachmentBean(file.name, result!!.objectKey, result.location, file.length()))
                                attachmentAdapter.notifyDataSetChanged()

                            }
                            override fun onFail(
                                request: ResumableUploadRequest?,
                                clientExcepion: ClientException?,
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
                                // The percentage is rounded from bytes sent. For example, 512 of
                                // 2048 bytes gives 25, shown as "(25/100)" after the uploading
                                // text.
                                val progress = (currentSize*100f/totalSize).roundToInt()
                                progressDialog.setMessage("${getString(R.string.str_uploading)}($progress/100)")

                            }
                        })
                )

            }
            else {
                // The dialog is still sent message 2 here, so a missing file ends the flow without
                // an upload.
                progressDialog.sendEmptyMessage(2)
            }

        }
    }

    /**
     * initPickPicture runs before any picker call. Each lateinit adapter is assigned here before
     * anything reads it, so this has to run before the click handlers and upload callbacks use
     * them.
     */
    override fun initView(savedInstanceState: Bundle?) {
        initPickPicture(PickPictureHelper(this, DealImageConfig()), this)
        approveAdapter = ApprovePersonAdapter(this)
        approveCCAdapter = ApprovePersonAdapter(this)
        attachmentAdapter = ApproveAttachmentAdapter(this).also {
            // The add entry of the attachment list opens the lazily built AttachmentBox, whose
            // choices feed the two upload routes.
            it.addOnclickListener = View.OnClickListener {
                attachmentBox.show()

            }

            it.onDataRemovedListener = object : OnDataRemovedListener<UploadAttachmentBean> {
                override fun onDataRemoved(bean: UploadAttachmentBean, position: Int) {
                    // Removing an attachment from the list also asks UploadHelper to delete the
                    // uploaded copy by its ossId, with no callback, so a failed delete goes
                    // unreported.
                    UploadHelper.SingletonHolder.INSTANCE.deleteFile(bean.ossId, null)
                }
            }

        }
        rv_approve_attachment.adapter = attachmentAdapter
        // Attachments scroll in a single horizontal row, while both person lists wrap into as many
        // rows as they need.
        rv_approve_attachment.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        rv_approve_person.layoutManager = FlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP)
        rv_approve_person.adapter = approveAdapter
        rv_approve_person_cc.layoutManager = FlexboxLayoutManager(this, FlexDirection.ROW, FlexWrap.WRAP)
        rv_approve_person_cc.adapter = approveCCAdapter

        // The observer is registered once, tied to this activity's lifecycle. The submit button is
        // enabled only after a config arrives.
        approveModel.approveConfigYongZhang.observe(this, LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
            override fun onSuccess(data: Any?) {
                // A null config leaves configBean, the button and both lists untouched.
                val bean = data as YongZhangConfigBean?
                bean?.let {
                    configBean = it
                    btn_approve_yongzhang_submit.isEnabled = true

                    // Each fixed label is made visible only when its list has entries. An empty or
                    // null list leaves the label and adapter as they were.
                    if (!bean.approvers.isNullOrEmpty()) {
                        tv_config_fixed_approve.visibility = View.VISIBLE
                        approveAdapter.replaceAllData(bean.approvers.map {
                            ApprovePersonBean(it.id, it.name, it.avatar)
                        })
                    }

                    if (!bean.copyTos.isNullOrEmpty()) {
                        tv_config_fixed_cc.visibility = View.VISIBLE
                        approveCCAdapter.replaceAllData(bean.copyTos.map {
                            ApprovePersonBean(it.id, it.name, it.avatar)
                        })

                    }
                }

            }

            // A null error shows nothing. Otherwise the server's message text is shown as a toast.
            override fun onFail(error: ErrorMsg?) {
                error?.let {
                    showToast(error.msg)
                }

            }

        }))



        // The click listener set here covers only the time frame.
        setViewsOnclickListener(this, yongzhang_time_fl)
    }

    override fun getLayoutId(): Int = R.layout.activity_yongzhang

    /**
     * The view model is registered on first use, so the observers in initView and onClick share
     * one instance.
     */
    private val approveModel: ApproveModel by lazy {
        registerViewModel(ApproveModel::class.java)
    }

    private lateinit var approveAdapter: ApprovePersonAdapter
    private lateinit var approveCCAdapter: ApprovePersonAdapter
    private lateinit var attachmentAdapter: ApproveAttachmentAdapter
    /**
     * Built on first access from the add button, so the listener objects exist only once an
     * attachment is requested.
     */
    private val attachmentBox by lazy {
        AttachmentBox(this, object : AttachmentBox.AttachmentBoxListener {
            override fun onCloudStorage() {

            }

            override fun onPhotoAlbum() {
                // The picked image returns through whenGetFinalImage, because initView registered
                // this activity as the IFinalImage receiver.
                pickPicture(this@YongZhangActivity, 1)
            }

            override fun onTakePhoto() {
                takePicture()

            }

            override fun onLocalStorage() {
                // External storage permission is requested first, and the chooser opens only once
                // it is granted. The intent accepts any MIME type but only openable content, so
                // the returned Uri can be read as a file.
                ResourcesFlusher.requestExternalStoragePermissions(this@YongZhangActivity, object : PermissionUtil.PermissionListener{
                    override fun onPermissionGranted(code: Int) {
                        val getContentIntent = Intent(Intent.ACTION_GET_CONTENT)
                        getContentIntent.type = "*/*"
                        getContentIntent.addCategory(Intent.CATEGORY_OPENABLE)
                        try {
                            // The result is handled in onActivityResult under request code 16389
                            startActivityForResult(Intent.createChooser(getContentIntent, getString(R.string.add_file)), 16389)
                        } catch (ex: ActivityNotFoundException) {
                            // When no app can handle the chooser, the user gets a toast instead of
                            // a crash.
                            showToast("Please install a File Manager.")

                        }
                    }
                })

            }

        })

    }
    /**
     * Null until the config LiveData delivers. The type picker refuses to open while it is null.
     */
    private var configBean: YongZhangConfigBean? = null

    /**
     * The keyboard is hidden first so the pickers are not covered.
     */
    override fun onClick(v: View?) {
        hideSoftKeyboard()
        if (v == yongzhang_type_fl) {
            val types = configBean?.appSealTypes
            // With no config or an empty type list, the click does nothing.
            if (configBean != null && types!=null && types.isNotEmpty()) {
                val pickerView = ResourcesFlusher.createPickerView(this, types.map {
                    CommonPickerBean(it.id, it.name)
                }, object: CommonCallback<Any>{
                    override fun onNext(t: Any) {
                        val bean = t as CommonPickerBean
                        // Storing the picked id replaces the -1 sentinel that the submit check
                        // rejects.
                        yongZhangType = bean.id
                        yongzhang_type_tv.text = bean.name
                    }
                })
                pickerView.show()

            }
        }
        else if (v == yongzhang_time_fl) {
            val builder = ResourcesFlusher.createTimePickerBuilder(this, booleanArrayOf(true, true, true, false, false, false), object : CommonCallback<Any>{
                override fun onNext(t: Any) {
                    val date = t as Date
                    // The Date is kept whole. Only the label drops the time by formatting as
                    // yyyy/MM/dd.
                    yongZhangTime = date
                    chuchai_end_time_tv.text = TimeUtils.getTimeWithTimeMillis(date.time, "yyyy/MM/dd")

                }

            })
            // Reopening the picker starts from the date chosen before, rather than the builder's
            // default.
            if (yongZhangTime != null) {
                builder.mPickerOptions.date = Calendar.getInstance().apply { time = yongZhangTime!! }

            }
            builder.mPickerOptions.isCenterLabel = false
            builder.build().show()


        }
        else if (v == btn_approve_yongzhang_submit) {

            // The checks run in order, and the first failure wins. For example, if the type is
            // unset and the reason is empty, only the type message is shown.
            val errorMsg = when {
                yongZhangType == -1L -> R.string.err_approve_invalid_type_yongzhang
                yongZhangTime == null -> R.string.err_approve_invalid_time
                et_approve_reason.text.isNullOrEmpty() -> R.string.err_approve_invalid_reason
                yongzhang_name_et.text.isNullOrEmpty() -> R.string.err_approve_invalid_yongzhang_file_name
                yongzhang_number_et.text.isNullOrEmpty() -> R.string.err_approve_invalid_yongzhang_file_number
                else -> -1
            }
            // -1 means every check passed. Any other value is a string resource id, shown as a
            // toast.
            if (errorMsg == -1) {
                val params = mutableMapOf<String, String>()
                params["sealTypeId"] = yongZhangType.toString()
                // The date is sent as epoch milliseconds in decimal text.
                params["userSealTime"] = yongZhangTime!!.time.toString()
                params["useSealFileName"] = yongzhang_name_et.text.trim().toString()
                params["fileCount"] = yongzhang_number_et.text.trim().toString()
                params["reason"] = et_approve_reason.text.trim().toString()
                // The readmeFiles key is sent only when at least one attachment uploaded
                // successfully.
                if (!attachmentAdapter.mData.isNullOrEmpty()) {
                    params["readmeFiles"] = JsonUtil.toJson(attachmentAdapter.mData)

                }


                progressDialog.setMessage(getString(R.string.str_hint_loading))
                progressDialog.sendEmptyMessage(1)

                // A fresh LiveData is observed on each submit. On success the server message is
                // shown if present, and the activity closes. On failure the form stays open for
                // another try.
                approveModel.submitApproveYongZhang(params).observe(this, LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
                    override fun onSuccess(data: Any?) {
                        progressDialog.sendEmptyMessage(2)
                        data?.let {
                            showToast((data as ServerResponse<*>).message)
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

            }
            else {
                showToast(errorMsg)
            }



        }
    }

    /**
     * One handler serves both uploads and submit. Each caller sets its own message before sending
     * 1, so the initial text only matters until then.
     */
    private val progressDialog by lazy {
        ProgressDialogHandler(this, getString(R.string.str_uploading), null, false)
    }
    /**
     * super runs first so the base class can handle its own picture requests. Only RESULT_OK
     * results are processed here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when(requestCode) {
                16389 -> {
                    // The chosen Uri is resolved to a filesystem path. A null Uri or unresolvable
                    // path reaches the err_file toast and uploads nothing.
                    val path = ResourcesFlusher.getPathByUri4kitkat(this, data?.data)

                    if (!path.isNullOrEmpty()) {
                        progressDialog.setMessage(getString(R.string.str_uploading))
                        progressDialog.sendEmptyMessage(1)

                        val file = File(path)

                        // Built the same way as the image route, but from the resolved path rather
                        // than a compressed copy.
                        val bean = FileInfoBean(file.name, null, FileTypeUtils.getFileType(path), file.length())
                            .also {

                                it.showType = 0
                                it.locPath = path
                            }

                        UploadHelper.SingletonHolder.INSTANCE.uploadApproveAttachmentFile(
                            UploadTask(file.name, bean, object : IUploadCallback{
                                override fun onSuccess(
                                    request: ResumableUploadRequest?,
                                    result: ResumableUploadResult?
                                ) {
                                    progressDialog.sendEmptyMessage(2)
                                    // Same handling as the image route: the newest attachment goes
                                    // first and is then submitted with the form.
                                    attachmentAdapter.mData.add(0, UploadAttachmentBean(file.name, result!!.objectKey, result.location, file.length()))
                                    attachmentAdapter.notifyDataSetChanged()
                                }

                                override fun onProgress(
                                    request: ResumableUploadRequest?,
                                    currentSize: Long,
                                    totalSize: Long
                                ) {
                                    // Same rounding as the image route, for example 1024 of 4096
                                    // bytes showing "(25/100)".
                                    val progress = (currentSize*100f/totalSize).roundToInt()
                                    progressDialog.setMessage("${getString(R.string.str_uploading)}($progress/100)")
                                }

                                override fun onFail(
                                    request: ResumableUploadRequest?,
                                    clientExcepion: ClientException?,
                                    serviceException: ServiceException?
                                ) {
                                    progressDialog.sendEmptyMessage(2)
                                    showToast(R.string.err_network)
                                }

                            })

                        )


                    }
                    else {
                        showToast(R.string.err_file)
                    }

                }

            }

        }

    }

    /**
     * -1 marks no type chosen. The submit check compares against exactly this value.
     */
    private var yongZhangType: Long = -1
    /**
     * Null until a date is picked. The submit check and the picker's preselection both test it.
     */
    private var yongZhangTime: Date? = null

}

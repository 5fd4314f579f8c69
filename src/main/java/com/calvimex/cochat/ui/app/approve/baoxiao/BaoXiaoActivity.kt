/*
 * Runs an expense-claim form: on start it fetches a claim configuration from the server, and once
 * that arrives it enables the submit button, seeds one empty detail row and fills the fixed
 * approver and copy-to lists. The user picks a claim type from a picker and edits detail rows in
 * the detail adapter, which calls back into this activity to recompute the total or to attach a
 * file to a row. An attachment request records the row index in requestPosition, then comes back
 * either as a picked image through whenGetFinalImage or as a chooser result through
 * onActivityResult; either way the file is uploaded and added to that row. Submitting validates
 * the type and every row, posts the form fields and closes the activity on success.
 */
package com.calvimex.cochat.ui.app.approve.baoxiao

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
import com.calvimex.appbase.view.ProgressDialogHandler
import com.calvimex.chatbase.bean.FileInfoBean
import com.calvimex.cochat.R
import com.calvimex.cochat.base.BaseDealImageActivity
import com.calvimex.cochat.base.image.DealImageConfig
import com.calvimex.cochat.base.image.PickPictureHelper
import com.calvimex.cochat.bean.UploadAttachmentBean
import com.calvimex.cochat.bean.approve.ApprovePersonBean
import com.calvimex.cochat.bean.approve.BaoXiaoListBean
import com.calvimex.cochat.bean.approve.BaoxiaoConfigBean
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.model.ApproveModel
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.ServerResponse
import com.calvimex.cochat.network.SimpleFlatMapConverter
import com.calvimex.cochat.network.StateFilter
import com.calvimex.cochat.network.upload.IUploadCallback
import com.calvimex.cochat.network.upload.UploadHelper
import com.calvimex.cochat.network.upload.UploadTask
import com.calvimex.cochat.ui.app.approve.ApprovePersonAdapter
import com.calvimex.cochat.ui.dialog.bean.CommonPickerBean
import com.calvimex.cochat.ui.view.AttachmentBox
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.smartcloud.cochat.R as AppR

import java.io.File
import java.math.BigDecimal
import kotlin.math.roundToInt

/**
 * Serves as its own click handler, image receiver and row-change listener for the detail adapter,
 * so all form events converge on the shared fields below.
 */
class BaoXiaoActivity : BaseDealImageActivity(),
        IFinalImage, View.OnClickListener, ApproveBaoXiaoAdapter.OnItemChangedListener {

    /**
     * Created on first access; both the configuration fetch and the submission are sent through
     * this one model.
     */
    private val approveModel by lazy {
        registerViewModel(ApproveModel::class.java)
    }

    /**
     * Its mData holds the detail rows that are validated, summed and serialized to JSON on submit.
     */
    private lateinit var baoxiaoAdapter: ApproveBaoXiaoAdapter
    /**
     * Filled only from the configuration's approvers and never edited here.
     */
    private lateinit var approveAdapter: ApprovePersonAdapter
    private lateinit var approveCCAdapter: ApprovePersonAdapter

    /**
     * Index of the detail row waiting for an attachment, or -1 for none. It is set in uploadImage
     * and reset only after a successful upload has been attached, so a failed upload leaves it
     * pointing at the same row.
     */
    private var requestPosition = -1

    override fun getLayoutId(): Int = AppR.layout.activity_baoxiao

    /**
     * Stays null until the configuration request succeeds; the type picker does nothing while it
     * is null.
     */
    private var configBean: BaoxiaoConfigBean? = null

    override fun initView(savedInstanceState: Bundle?) {

        // Passes this activity, which implements IFinalImage, as the second argument alongside the
        // pick helper.
        initPickPicture(PickPictureHelper(this, DealImageConfig()), this)

        approveAdapter = ApprovePersonAdapter(this)
        approveCCAdapter = ApprovePersonAdapter(this)
        baoxiaoAdapter = ApproveBaoXiaoAdapter(this)
        // The listener is set before any row exists, so edits to the first seeded row already
        // reach updateTotalAmount.
        baoxiaoAdapter.onItemChangedListener = this

        findViewById<RecyclerView>(R.id.rv_approve_baoxiao).run {
            // Turned off so the list scrolls with the enclosing nsv_baoxiao scroll view, which
            // validation later scrolls to a failing row.
            isNestedScrollingEnabled=false
            layoutManager = LinearLayoutManager(context)
            adapter = baoxiaoAdapter
        }

        findViewById<RecyclerView>(R.id.rv_approve_person).run {
            // Wrapping flex rows let any number of avatars flow onto extra lines.
            layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
            adapter = approveAdapter
        }

        findViewById<RecyclerView>(R.id.rv_approve_person_cc).run {
            layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
            adapter = approveCCAdapter
        }

        // The converter unwraps the response, so the callback receives the bare configuration
        // object as Any?.
        approveModel.request(
                RequestService.getStatefulService(MemberManager.configUrl)
                        .getApproveConfigBaoXiao()
                        .flatMap(SimpleFlatMapConverter()),
                LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
                    override fun onSuccess(data: Any?) {
                        (data as? BaoxiaoConfigBean)?.run {
                            this@BaoXiaoActivity.configBean = this
                            findViewById<Button>(R.id.btn_approve_baoxiao_submit).run {
                                // Submission only becomes possible here, after configBean is
                                // stored, because the picker and submit paths both depend on it.
                                isEnabled = true
                            }
                            baoxiaoAdapter.baoxiaoTypeList = baoxiaoDetailTypes
                            // Seeds exactly one blank detail row, which must pass the per-row
                            // checks before the form can be sent.
                            baoxiaoAdapter.mData.add(BaoXiaoListBean())
                            baoxiaoAdapter.notifyDataSetChanged()

                            // A null or empty approver list leaves the label hidden and the
                            // adapter unchanged.
                            approvers?.takeIf {
                                it.isNotEmpty()
                            }?.apply {
                                findViewById<TextView>(R.id.tv_config_fixed_approve).visibility =
                                        View.VISIBLE
                                // Each configured approver is copied into an ApprovePersonBean
                                // using only its id, name and avatar.
                                approveAdapter.replaceAllData(map { approverBean ->
                                    ApprovePersonBean(
                                            approverBean.id,
                                            approverBean.name,
                                            approverBean.avatar
                                    )
                                })
                            }

                            // Same handling as the approvers: nothing is shown unless the copy-to
                            // list has at least one entry.
                            copyTos?.takeIf {
                                it.isNotEmpty()
                            }?.apply {
                                findViewById<TextView>(R.id.tv_config_fixed_cc).visibility =
                                        View.VISIBLE
                                approveCCAdapter.replaceAllData(map { copyToBean ->
                                    ApprovePersonBean(
                                            copyToBean.id,
                                            copyToBean.name,
                                            copyToBean.avatar
                                    )
                                })
                            }
                        }
                    }

                    // A failed fetch only shows the message; the button stays disabled and no row
                    // is seeded.
                    override fun onFail(errorMsg: ErrorMsg?) {
                        errorMsg?.apply {
                            showToast(msg)
                        }
                    }
                })
        )
    }

    override fun onClick(v: View?) {
        // Done before every click, so an open keyboard never covers the picker or the scroll
        // target.
        hideSoftKeyboard()

        if (v == findViewById<FrameLayout>(R.id.baoxiao_type_fl)) {
            when {
                configBean == null -> return
                // Also covers a null list: a null baoxiaoTypes makes ?.isEmpty() null, and null !=
                // false is true, so the click returns.
                configBean?.baoxiaoTypes?.isEmpty() != false -> return
            }
            configBean?.run {
                baoxiaoTypes.map {
                    CommonPickerBean(it.id, it.name)
                }.run {
                    // Copies the mapped list into an ArrayList sized up front, which is the
                    // collection type handed to the picker.
                    ArrayList<CommonPickerBean>(this.size).apply {
                        this.addAll(this@run)
                    }
                }.apply {
                    ResourcesFlusher.createPickerView(this@BaoXiaoActivity, this, object : CommonCallback<Any?> {
                        override fun onNext(t: Any?) {
                            val item = t as CommonPickerBean
                            // The picker is the only place shown that sets baoxiaoType away from
                            // its initial -1.
                            baoxiaoType = item.id
                            findViewById<TextView>(R.id.baoxiao_type_tv).run {
                                text = item.name
                            }
                        }
                    }).show()
                }
            }
        } else if (v == findViewById<Button>(R.id.btn_approve_baoxiao_submit)) {
            // Holds a string resource for the first problem found, or -1 when everything passes.
            val errorId: Int = when {
                // An unset type scrolls back to the top, where the type field sits, and no rows
                // are checked.
                baoxiaoType == -1L -> {
                    //请检查类型
                    findViewById<NestedScrollView>(R.id.nsv_baoxiao).smoothScrollTo(0, 0)
                    AppR.string.err_approve_invalid_type_baoxiao
                }
                else -> {
                    var ret = -1

                    // Rows are checked in order and the first failing row stops the loop. Within a
                    // row only the first matching check counts: id, then time, then amount. A null
                    // time or amount passes, because takeIf on null gives null. Only an explicit
                    // -1 fails; for example time = -1 gives -1 != null, which reports the date
                    // error.
                    for ((index, data) in baoxiaoAdapter.mData.withIndex()) {
                        when {
                            //请检查费用明细的类型
                            data.id == -1L -> ret =
                                    AppR.string.err_approve_invalid_baoxiao_detail_type
                            //请检查费用明细的日期
                            data.time?.takeIf { it == -1L } != null -> ret =
                                    AppR.string.err_approve_invalid_baoxiao_detail_time
                            //请检查费用明细的金额
                            data.amount?.takeIf { it == -1.0 } != null -> ret =
                                    AppR.string.err_approve_invalid_baoxiao_detail_amount
                        }
                        // findViewByPosition returns null for a row that is not laid out, in which
                        // case the error is still reported but no scroll happens.
                        if (ret != -1) {
                            (findViewById<RecyclerView>(R.id.rv_approve_baoxiao).layoutManager as LinearLayoutManager)
                                    .findViewByPosition(index)?.apply {
                                this@BaoXiaoActivity.findViewById<NestedScrollView>(R.id.nsv_baoxiao).smoothScrollTo(
                                        0,
                                        top
                                )
                            }
                            break
                        }
                    }
                    ret
                }
            }
            // Every check passed, so the form is built and sent.
            if (errorId == -1) {
                //验证通过 提交
                val typeId = baoxiaoType.toString()
                // The amount sent is the displayed total text exactly as updateTotalAmount wrote
                // it, such as "12.5".
                val amountJson =
                        findViewById<TextView>(R.id.baoxiao_total_amount_tv).text.toString()
                val descJson =
                        findViewById<EditText>(R.id.et_approve_reason).text.trim().toString()
                // The whole row list is sent as one JSON string, including each row's attachment
                // list.
                val detailJson = JsonUtil.toJson(baoxiaoAdapter.mData)

                // These keys are the field names posted; flatParameters converts the map for the
                // request.
                val map = mutableMapOf(
                        "reimbursementTypeId" to typeId,
                        "amount" to amountJson,
                        "reason" to descJson,
                        "reimbursementExpenseItems" to detailJson
                )

                //显示加载界面
                progressDialog.run {
                    setMessage(getString(AppR.string.str_hint_loading))
                    // Every request and upload in this activity sends message 1 before starting
                    // and message 2 on each outcome.
                    sendEmptyMessage(1)
                }

                approveModel.request(
                        RequestService.getStatefulService(MemberManager.configUrl)
                                .submitApproveBaoXiao(approveModel.flatParameters(map))
                                .filter(StateFilter()),
                        LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
                            override fun onSuccess(data: Any?) {
                                progressDialog.sendEmptyMessage(2)

                                (data as? ServerResponse<*>)?.apply {
                                    //提示
                                    showToast(message)
                                }

                                // The activity closes on any success, even if the data is not a
                                // ServerResponse and no toast appears.
                                finish()
                            }

                            override fun onFail(errorMsg: ErrorMsg?) {
                                progressDialog.sendEmptyMessage(2)
                                errorMsg?.apply {
                                    showToast(msg)
                                }
                            }
                        })
                )
            } else {
                //提示请检查信息
                showToast(errorId)
            }
        }
    }

    /**
     * Sums with BigDecimal.valueOf, which uses the double's shortest decimal form, so 0.1 + 0.2
     * shows as 0.3 instead of 0.30000000000000004. Null amounts and the -1.0 marker are skipped,
     * so a blank row adds nothing. toPlainString keeps large or small totals out of exponent
     * notation.
     */
    override fun updateTotalAmount() {
        baoxiaoAdapter.mData.foldRight(BigDecimal(0)) { bean, acc ->
            val amount: Double? = bean.amount
            when {
                amount != null && amount != -1.0 -> acc.add(BigDecimal.valueOf(amount))
                else -> acc
            }
        }.apply {
            findViewById<TextView>(R.id.baoxiao_total_amount_tv).text = this.toPlainString()
        }

    }

    /**
     * Built on the first uploadImage call; each option routes the chosen source to a different
     * upload path.
     */
    private val attachmentBox by lazy {
        AttachmentBox(this, object : AttachmentBox.AttachmentBoxListener {
            override fun onLocalStorage() {
                // The file chooser is opened only from the permission-granted callback; no denied
                // branch is handled here.
                ResourcesFlusher.requestExternalStoragePermissions(
                        this@BaoXiaoActivity,
                        object : PermissionUtil.PermissionListener {
                            override fun onPermissionGranted(requestCode: Int) {

                                val intent = Intent(Intent.ACTION_GET_CONTENT)
                                // Any MIME type, restricted to openable content, so the result can
                                // be read as a file.
                                intent.type = "*/*"
                                intent.addCategory(Intent.CATEGORY_OPENABLE)
                                // The request code 16389 must match the check in onActivityResult,
                                // or the chosen file is dropped.
                                try {
                                    // request code of the file chooser
                                    startActivityForResult(
                                            Intent.createChooser(
                                                    intent,
                                                    getString(AppR.string.add_file)
                                            ),
                                            16389
                                    )
                                } catch (ex: ActivityNotFoundException) {
                                    // Shown when no app can handle the chooser intent.
                                    showToast("Please install a File Manager.")
                                }
                            }
                        }
                )
            }

            override fun onPhotoAlbum() {
                pickPicture(this@BaoXiaoActivity, 1)
            }

            override fun onTakePhoto() {
                takePicture()
            }

            override fun onCloudStorage() {

            }
        })
    }

    override fun uploadImage(position: Int) {
        // The row index is stored before the box is shown, because the asynchronous upload
        // callbacks read it later to find the target row.
        requestPosition = position

        attachmentBox.show()
    }

    /**
     * One handler shared by image uploads, file uploads and submission, so only its latest message
     * is visible.
     */
    val progressDialog: ProgressDialogHandler by lazy {
        ProgressDialogHandler(this, getString(AppR.string.str_uploading), null, false)
    }

    override fun whenGetFinalImage(
            finalAttachments: MutableList<FinalImage>?,
            isOrigin: Boolean
    ) {
        // Only the first image is uploaded; a null or empty list does nothing, and no dialog is
        // shown.
        finalAttachments?.takeIf {
            it.isNotEmpty()
        }?.apply images@{
            val file = File(this[0].compressPath)

            // For a missing compressed file, message 2 is sent even though message 1 was never
            // sent.
            if (file.exists()) {
                progressDialog.run {
                    setMessage(getString(AppR.string.str_uploading))
                    sendEmptyMessage(1)
                }
                val uploadTask = UploadTask(
                        file.name,
                        FileInfoBean(
                                file.name,
                                null,
                                FileTypeUtils.getFileType(file.path),
                                file.length()
                        ).apply {
                            locPath = this@images[0].compressPath
                            showType = 0
                        },
                        object : IUploadCallback {
                            override fun onProgress(
                                    request: ResumableUploadRequest?,
                                    currentSize: Long,
                                    totalSize: Long
                            ) {
                                progressDialog.run {
                                    // The percentage is rounded: 512 of 2048 bytes gives 51200 /
                                    // 2048 = 25, shown as "(25/100)".
                                    val progress =
                                            (currentSize * 100).toFloat().div(totalSize).roundToInt()
                                    setMessage("${getString(AppR.string.str_uploading)}(${progress}/100)")
                                }
                            }

                            override fun onSuccess(
                                    request: ResumableUploadRequest?,
                                    result: ResumableUploadResult?
                            ) {
                                progressDialog.run {
                                    sendEmptyMessage(2)
                                }

                                // Re-checks the index because rows can change while the upload
                                // runs; if the row is gone, the uploaded file is not attached
                                // anywhere.
                                if (requestPosition != -1 &&
                                        baoxiaoAdapter.itemCount > requestPosition
                                ) {
                                    //进行展示
                                    (baoxiaoAdapter.mData[requestPosition] as BaoXiaoListBean)
                                            .attachements.add(
                                                    0,
                                                    UploadAttachmentBean(
                                                            file.name,
                                                            result!!.objectKey,
                                                            result.location,
                                                            file.length()
                                                    )
                                            )
                                    // The whole list is refreshed because the new attachment sits
                                    // at index 0 of that row's list.
                                    baoxiaoAdapter.notifyDataSetChanged()
                                    requestPosition = -1
                                }
                            }

                            override fun onFail(
                                    request: ResumableUploadRequest?,
                                    clientException: ClientException?,
                                    serviceException: ServiceException?
                            ) {
                                progressDialog.run {
                                    sendEmptyMessage(2)
                                }
                                // requestPosition is not reset on failure, so a retry from the
                                // attachment box targets the same row.
                                showToast(AppR.string.err_network)
                            }
                        }
                )

                // The singleton uploader runs the task and reports through the callbacks above.
                UploadHelper.SingletonHolder.INSTANCE.uploadApproveAttachmentFile(uploadTask)
            } else {
                progressDialog.sendEmptyMessage(2)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result from the file chooser is handled; a cancelled pick is ignored
        // silently.
        if (resultCode == Activity.RESULT_OK && requestCode == 16389) {
            // Resolves the returned content Uri to a filesystem path. A null or empty path falls
            // through to the err_file toast, because apply returns its non-null receiver
            // otherwise.
            ResourcesFlusher.getPathByUri4kitkat(this@BaoXiaoActivity, data?.data)?.takeIf {
                it.isNotEmpty()
            }?.apply path@{
                progressDialog.run {
                    setMessage(getString(AppR.string.str_uploading))
                    sendEmptyMessage(1)
                }

                // Unlike the image path, the file's existence is not checked before the upload is
                // built.
                val file = File(this)

                val uploadTask = UploadTask(
                        file.name,
                        FileInfoBean(
                                file.name,
                                null,
                                FileTypeUtils.getFileType(this),
                                file.length()
                        ).apply {
                            locPath = this@path
                            showType = 0
                        },
                        object : IUploadCallback {
                            override fun onProgress(
                                    request: ResumableUploadRequest?,
                                    currentSize: Long,
                                    totalSize: Long
                            ) {
                                // Same rounding as the image upload: currentSize * 100 over
                                // totalSize.
                                progressDialog.run {
                                    val progress =
                                            (currentSize * 100).toFloat()
                                                    .div(totalSize)
                                                    .roundToInt()
                                    setMessage("${getString(AppR.string.str_uploading)}(${progress}/100)")
                                }
                            }

                            override fun onSuccess(
                                    request: ResumableUploadRequest?,
                                    result: ResumableUploadResult?
                            ) {
                                progressDialog.run {
                                    sendEmptyMessage(2)
                                }

                                // Same attach rule as the image upload: the file goes to the row
                                // stored in requestPosition, and that index is cleared only when
                                // it is still valid.
                                if (requestPosition != -1 &&
                                        baoxiaoAdapter.itemCount > requestPosition
                                ) {
                                    //进行展示
                                    (baoxiaoAdapter.mData[requestPosition] as BaoXiaoListBean)
                                            .attachements.add(
                                                    0,
                                                    UploadAttachmentBean(
                                                            file.name,
                                                            result!!.objectKey,
                                                            result.location,
                                                            file.length()
                                                    )
                                            )
                                    baoxiaoAdapter.notifyDataSetChanged()
                                    requestPosition = -1
                                }
                            }

                            override fun onFail(
                                    request: ResumableUploadRequest?,
                                    clientException: ClientException?,
                                    serviceException: ServiceException?
                            ) {
                                progressDialog.run {
                                    sendEmptyMessage(2)
                                }
                                showToast(AppR.string.err_network)
                            }
                        }
                )

                // Handed to the same uploader, so both attachment sources share one upload path
                // and dialog.
                UploadHelper.SingletonHolder.INSTANCE.uploadApproveAttachmentFile(uploadTask)
            } ?: showToast(AppR.string.err_file)
        }
    }

    /**
     * Holds -1 until a type is picked; submit rejects -1 and otherwise sends the value as a
     * string.
     */
    var baoxiaoType = -1L
}

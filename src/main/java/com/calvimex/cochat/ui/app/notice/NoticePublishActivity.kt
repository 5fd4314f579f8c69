/*
 * Lets the user write a notice with a title, content, an optional author, images and file
 * attachments, and then sends it to the server. Images come from the camera or the album and
 * arrive in whenGetFinalImage. Files come from a system content picker and arrive in
 * onActivityResult under request code 16389. Each picked item is uploaded through the UploadHelper
 * singleton first, and only a successful upload adds an UploadAttachmentBean to the image or
 * attachment adapter. Publishing turns both adapters' mData into JSON, and on success it finishes
 * the activity with RESULT_OK.
 */
package com.calvimex.cochat.ui.app.notice

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest
import com.alibaba.sdk.android.oss.model.ResumableUploadResult
import com.calvimex.appbase.imageloader.FinalImage
import com.calvimex.appbase.imageloader.IFinalImage
import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.network.SimpleSubscriber
import com.calvimex.appbase.utils.FileTypeUtils
import com.calvimex.appbase.utils.JsonUtil
import com.calvimex.appbase.utils.PermissionUtil
import com.calvimex.appbase.view.ProgressDialogHandler
import com.calvimex.chatbase.bean.FileInfoBean
import com.calvimex.cochat.base.BaseDealImageActivity
import com.calvimex.cochat.base.image.DealImageConfig
import com.calvimex.cochat.base.image.PickPictureHelper
import com.calvimex.cochat.bean.UploadAttachmentBean
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.model.NoticeModel
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.ServerResponse
import com.calvimex.cochat.network.StateFilter
import com.calvimex.cochat.network.upload.IUploadCallback
import com.calvimex.cochat.network.upload.UploadHelper
import com.calvimex.cochat.network.upload.UploadTask
import com.calvimex.cochat.ui.pop.PicChooseBox
import com.smartcloud.cochat.R
import kotlinx.android.synthetic.main.activity_notice_publish.*
import java.io.File
import kotlin.math.roundToInt

/**
 * @Description 发布通知
 */
class NoticePublishActivity : BaseDealImageActivity(), IFinalImage, View.OnClickListener, OnDataRemovedListener<UploadAttachmentBean> {
    /**
     * Created on first access, and only the publish branch of onClick accesses it, so the view
     * model is registered only when the user publishes.
     */
    private val noticeModel by lazy {
        registerViewModel(NoticeModel::class.java) as NoticeModel
    }
    //添加图片
    private val picChooseBox by lazy {
        // The dialog opens from the image adapter's add button. Either choice goes through the
        // base image activity, and the picked image comes back through whenGetFinalImage.
        PicChooseBox(this,
            object : PicChooseBox.PicChooseBoxListener {
                override fun onTakePhoto() {
                    this@NoticePublishActivity.takePicture()
                }

                override fun onPhotoAlbum() {
                    this@NoticePublishActivity.pickPicture(this@NoticePublishActivity, 1)
                }
            })
    }
    /**
     * Assigned in initView, so every upload or publish callback that sends it messages relies on
     * initView having run first. Throughout this class, message 1 is sent when work starts and
     * message 2 when it ends or fails.
     */
    private lateinit var progressDialogHandler: ProgressDialogHandler
    //图片
    private lateinit var imageAdapter: UploadNoticeImageAdapter
    //附件
    private lateinit var attachmentAdapter: NoticeAttachmentAdapter
    override fun getLayoutId(): Int {
        return R.layout.activity_notice_publish
    }

    /**
     * Passing this as the second argument makes this activity the IFinalImage receiver, so picked
     * images come back to whenGetFinalImage.
     */
    override fun initView(savedInstanceState: Bundle?) {
        this.initPickPicture(PickPictureHelper(this, DealImageConfig()),this)
        progressDialogHandler= ProgressDialogHandler(this,getString(R.string.str_uploading),null,false)
         //添加图片列表适配器
        imageAdapter= UploadNoticeImageAdapter().apply { onDataRemovedListener = this@NoticePublishActivity }
        // The images are shown in a four-column grid.
        rv_notice_image.layoutManager= GridLayoutManager(this,4)
        rv_notice_image.adapter=imageAdapter
        //添加文件列表适配器
        attachmentAdapter= NoticeAttachmentAdapter(this).apply {
            isEditMode=true
            // Both adapters report removals to this activity, and onDataRemoved then deletes the
            // uploaded copy on the server.
            onDataRemovedListener=this@NoticePublishActivity
        }
        rv_notice_attachment.adapter=attachmentAdapter
        rv_notice_attachment.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        //设置图片适配器上回调
        imageAdapter.addOnclickListener= View.OnClickListener { picChooseBox.dialog?.show() }
        //设置控件点击操作
        this.setViewsOnclickListener(this,tv_notice_attachment_upload,tv_notice_publish)
    }

    /**
     * Only RESULT_OK with request code 16389 is handled, and that code matches the file chooser
     * started in onClick. Any other result only reaches super, and a null intent is ignored
     * without a message.
     */
    override fun onActivityResult(requestCode:Int, resultCode:Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            RESULT_OK -> when (requestCode) {
                16389 -> {
                    if (data != null) {
                        // If the content URI cannot be resolved to a file path, an error toast is
                        // shown and nothing is uploaded.
                        val path = ResourcesFlusher.getPathByUri4kitkat(this, data.data)
                        if (!path.isNullOrEmpty()) {
                            progressDialogHandler.setMessage(getString(R.string.str_uploading))
                            progressDialogHandler.sendEmptyMessage(1)
                            val localFile = File(path)
                            val fileInfo = FileInfoBean(
                                localFile.name,
                                null,
                                FileTypeUtils.getFileType(path),
                                localFile.length()
                            )
                            fileInfo.showType = 0
                            fileInfo.locPath = path

                            // The local file name is the task name, and the upload reports back
                            // only through the callbacks below.
                            UploadHelper.SingletonHolder.INSTANCE.uploadNoticeFile(UploadTask(localFile.name, fileInfo,
                                object : IUploadCallback {
                                    override fun onFail(request: ResumableUploadRequest?, clientExcepion: ClientException?, serviceException: ServiceException?) {
                                        progressDialogHandler.sendEmptyMessage(2)
                                        showToast(R.string.err_network)
                                    }

                                    override fun onProgress(request: ResumableUploadRequest?, currentSize: Long, totalSize: Long) {
                                        // 100 * currentSize is computed as a Long before the float
                                        // division. For example, 512 of 2048 bytes gives 51200 /
                                        // 2048 = 25.0, which rounds to 25 and is shown as
                                        // "(25/100)".
                                        val progress = (100 * currentSize).toFloat() / totalSize
                                        val iProgress = progress.roundToInt()
                                        progressDialogHandler.setMessage("${getString(R.string.str_uploading)}($iProgress/100)")
                                    }

                                    // The stored bean keeps the file name, the object key, the
                                    // location and the size. It is appended to the end of the
                                    // attachment list, so the files stay in upload order.
                                    override fun onSuccess(request: ResumableUploadRequest?, result: ResumableUploadResult?) {
                                        progressDialogHandler.sendEmptyMessage(2)
                                        val uploadAttachmentBean = UploadAttachmentBean(
                                            localFile.name,
                                            result!!.objectKey,
                                            result.location,
                                            localFile.length()
                                        )
                                        attachmentAdapter.run {
                                            mData.add(uploadAttachmentBean)
                                            notifyDataSetChanged()
                                        }
                                    }

                                }))
                        } else {
                            showToast(R.string.err_file)
                        }
                    }
                }
            }
        }
    }

    /**
     * Views are matched by equality against the synthetic view references from the layout.
     */
    override fun onClick(v: View?) {
        when(v){
            //添加文件
            tv_notice_attachment_upload->{
                // The chooser starts only after storage permission is granted. It accepts any MIME
                // type but only openable content, and its result returns to onActivityResult under
                // 16389. If no app can handle the intent, a toast asks the user to install a file
                // manager.
                ResourcesFlusher.requestExternalStoragePermissions(this, object :PermissionUtil.PermissionListener{
                    override fun onPermissionGranted(requestCode: Int) {
                        val intent = Intent(Intent.ACTION_GET_CONTENT)
                        intent.type = "*/*"
                        intent.addCategory(Intent.CATEGORY_OPENABLE)
                        try {
                            startActivityForResult(Intent.createChooser(intent, getString(R.string.add_file)),
                                16389)
                        } catch (ex: ActivityNotFoundException) {
                            showToast("Please install a File Manager.")
                        }
                    }
                })
            }
            //发布通知
            tv_notice_publish->{
                // The title is checked before the content, so only the first empty field gets the
                // toast and the focus, and nothing is sent while either is empty.
                var isValid=true
                if(et_notice_title.text.isNullOrEmpty()){
                    isValid=false
                    showToast(R.string.err_notice_invalid_title)
                    et_notice_title.requestFocus()
                }else if(et_notice_content.text.isNullOrEmpty()){
                    showToast(R.string.err_notice_invalid_content)
                    et_notice_content.requestFocus()
                    isValid=false
                }
                if(isValid){
                    // LinkedHashMap keeps the keys in insertion order. Author, pics and files are
                    // added only when they are non-empty, so the request leaves those keys out
                    // instead of sending empty values.
                    val params = LinkedHashMap<String, String>()
                    params["title"] =et_notice_title.text.toString().trim()
                    params["content"] =et_notice_content.text.toString().trim()
                    if (!et_notice_author.text.isNullOrEmpty()) {
                        params["author"] =et_notice_author.text.toString().trim()
                    }
                    if(!imageAdapter.mData.isNullOrEmpty()){
                        // The pics and files values are the JSON of the adapters'
                        // UploadAttachmentBean lists, which hold only items whose upload
                        // succeeded.
                        params["pics"] = JsonUtil.toJson(imageAdapter.mData)
                    }
                    if(!attachmentAdapter.mData.isNullOrEmpty()){
                        params["files"]= JsonUtil.toJson(attachmentAdapter.mData)
                    }
                    progressDialogHandler.message=getString(R.string.str_hint_loading)
                    progressDialogHandler.sendEmptyMessage(1)
                    // The request goes to the stateful service at MemberManager.configUrl with the
                    // parameters flattened by the model. StateFilter filters the responses, and
                    // the result reaches the callbacks below through a LiveDataListener bound to
                    // this activity.
                    noticeModel.toSubscribe(RequestService.getStatefulService(MemberManager.configUrl)
                        .publishNotice(noticeModel.flatParameters(params))
                        .filter(StateFilter()),
                        SimpleSubscriber(LiveDataListener(this,
                            object :LiveDataListenerCallback<ServerResponse<Any>>{
                                override fun onSuccess(data: ServerResponse<Any>?) {
                                    progressDialogHandler.sendEmptyMessage(2)
                                    // RESULT_OK tells the calling screen that a notice was
                                    // published before this activity closes.
                                    setResult(RESULT_OK)
                                    this@NoticePublishActivity.finish()
                                }

                                // The screen stays open so the user can retry. When errorMsg is
                                // null, the dialog is only dismissed and no toast is shown.
                                override fun onFail(errorMsg: ErrorMsg?) {
                                    progressDialogHandler.sendEmptyMessage(2)
                                    if (errorMsg != null) {
                                        showToast(errorMsg.msg)
                                    }
                                }
                            })))
                }
            }
        }

    }

    /**
     * The server copy is deleted by its ossId with a null callback, so the outcome is not reported
     * here and position is not needed.
     */
    override fun onDataRemoved(bean: UploadAttachmentBean, position: Int) {
        UploadHelper.SingletonHolder.INSTANCE.deleteFile(bean.ossId, null)
    }

    /**
     * Only the first image is used, taken from its compressed path. A null or empty list does
     * nothing, and a compressed file that does not exist only sends message 2, with no upload.
     */
    override fun whenGetFinalImage(originalImages: List<FinalImage>?, compress: Boolean) {
        if (!originalImages.isNullOrEmpty()) {
            val localFile = File(originalImages[0].getCompressPath())
            if (localFile.exists()) {
                progressDialogHandler.message=getString(R.string.str_uploading)
                progressDialogHandler.sendEmptyMessage(1)
                val fileInfo = FileInfoBean(
                    localFile.name,
                    null,
                    FileTypeUtils.getFileType(localFile.path),
                    localFile.length()
                )
                fileInfo.locPath = originalImages[0].compressPath
                fileInfo.showType = 0
                UploadHelper.SingletonHolder.INSTANCE.uploadNoticeFile(UploadTask(localFile.name,
                    fileInfo
                    , object : IUploadCallback {
                        override fun onFail(request: ResumableUploadRequest?, clientExcepion: ClientException?, serviceException: ServiceException?) {
                            progressDialogHandler.sendEmptyMessage(2)
                            showToast(R.string.err_network)
                        }

                        override fun onProgress(request: ResumableUploadRequest?, currentSize: Long, totalSize: Long) {
                            // This is the same rounding as the file upload: 300 of 900 bytes gives
                            // 33.33, which rounds to 33.
                            val progress = (100 * currentSize).toFloat() / totalSize
                            val iProgress = progress.roundToInt()
                            progressDialogHandler.setMessage("${getString(R.string.str_uploading)}($iProgress/100)")
                        }

                        override fun onSuccess(request: ResumableUploadRequest?, result: ResumableUploadResult?) {
                            progressDialogHandler.sendEmptyMessage(2)
                            // Inserting at index 0 shows the newest image first in the grid,
                            // unlike attachments, which are appended at the end.
                            imageAdapter.mData.add(
                                0,
                                UploadAttachmentBean(
                                    localFile.name,
                                    result!!.objectKey,
                                    result.location,
                                    localFile.length()
                                )
                            )
                            imageAdapter.notifyDataSetChanged()
                        }

                    }))
            } else progressDialogHandler.sendEmptyMessage(2)
        }
    }
}

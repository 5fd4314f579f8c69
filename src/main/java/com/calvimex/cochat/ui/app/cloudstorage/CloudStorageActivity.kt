/*
 * Shows one cloud-storage folder, named by the storage_dir_id extra, as its subfolders followed by
 * its files, and lets the user open, search, upload into, create, share, move and delete entries.
 * Every full listing comes from storageModel.getDir with the current dirId and lands in
 * queryAction, which rebuilds storageData, the cached unfiltered listing that the search box falls
 * back to when cleared. Upload, delete, folder creation and a move result all end by fetching the
 * listing again, and a CloudStorageChangeEvent posted after a move makes any registered instance
 * whose dirId matches refresh too. The two inner bottom-sheet dialogs read and write activity
 * state directly: MoreActionDialog stores selectShareData before ShareFileDialog launches the
 * contact picker, and onActivityResult later turns the picked contacts into chat messages.
 */
package com.calvimex.cochat.ui.app.cloudstorage

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.v4.widget.SwipeRefreshLayout
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest
import com.alibaba.sdk.android.oss.model.ResumableUploadResult
import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.network.SimpleSubscriber
import com.calvimex.appbase.utils.FileTypeUtils
import com.calvimex.appbase.utils.JsonUtil
import com.calvimex.appbase.utils.PathUtil
import com.calvimex.appbase.utils.PermissionUtil
import com.calvimex.appbase.utils.TimeUtils
import com.calvimex.appbase.view.ProgressDialogHandler
import com.calvimex.chatbase.bean.FileInfoBean
import com.calvimex.chatbase.bean.ShareCloudStorageBean
import com.calvimex.cochat.base.CBaseActivity
import com.calvimex.cochat.base.chat.ChatMsgManager
import com.calvimex.cochat.base.event.CloudStorageChangeEvent
import com.calvimex.cochat.bean.CloudDirBean
import com.calvimex.cochat.bean.CloudFileBean
import com.calvimex.cochat.bean.CloudFolderBean
import com.calvimex.cochat.bean.CloudStorageBean
import com.calvimex.cochat.bean.CloudStorageShowBean
import com.calvimex.cochat.bean.SelectContactResultBean
import com.calvimex.cochat.db.manager.ContactManager
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.model.CloudStorageModel
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.ServerResponse
import com.calvimex.cochat.network.StateFilter
import com.calvimex.cochat.network.upload.IUploadCallback
import com.calvimex.cochat.network.upload.UploadHelper
import com.calvimex.cochat.network.upload.UploadTask
import com.calvimex.cochat.ui.view.TopArrowWindow
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMMessage
import com.smartcloud.cochat.R
import java.io.File
import java.math.BigDecimal
import java.util.Collections
import kotlin.math.roundToInt
import kotlinx.android.synthetic.main.activity_cloud_storage.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 云盘文件主界面
 */
class CloudStorageActivity : CBaseActivity(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Built on first access. The first direct use is the initial getDir in initView, so an
     * activity that finishes early for lack of the dir extra never creates it.
     */
    private val storageModel: CloudStorageModel by lazy { registerViewModel(CloudStorageModel::class.java) }
    private val storageMenu: TopArrowWindow by lazy {
        TopArrowWindow(this)
            .also {
                // Converts an 8dp margin to pixels, rounding up instead of truncating. For
                // example, density 2.625 gives 21.0, so 21px, and density 1.33 gives 10.64, so
                // 11px.
                val horizontalMarginPx = BigDecimal(8.0 * resources.displayMetrics.density)
                    .setScale(0, BigDecimal.ROUND_UP)
                    .toInt()
                it.setHorizontalMargin(horizontalMarginPx)
                // The menu's two entries route their clicks back to this activity's onClick, which
                // dismisses the menu before acting.
                it.contentView = layoutInflater.inflate(R.layout.menu_storage, null)
                it.contentView.findViewById<View>(R.id.tv_storage_dir).setOnClickListener(this)
                it.contentView.findViewById<View>(R.id.tv_storage_upload).setOnClickListener(this)
            }
    }

    /**
     * The folder this screen lists. It is sent as parent_id in every listing, search, create and
     * upload request, and it is matched against incoming change events.
     */
    private var dirId: String = "0"
    /**
     * Set by MoreActionDialog when Share is tapped and read when the contact picker returns with
     * request code 20488. It is not cleared afterwards, so the next share simply overwrites it.
     */
    private var selectShareData: CloudStorageShowBean? = null
    /**
     * Read-only mode hides the add button and the move and delete rows. The flag is passed down to
     * subfolders opened from this screen.
     */
    private var isEditable: Boolean = true
    private lateinit var adapter: StorageAdapter
    /**
     * Holds the last full listing of dirId, folders first, then files. Search results are never
     * written here, which lets an emptied search box restore the listing without a request.
     */
    private var storageData: MutableList<CloudStorageShowBean> = mutableListOf()
    /**
     * Both listeners are assigned in initView before the first getDir call. Any later code path
     * that runs getDir depends on that assignment.
     */
    private lateinit var queryAction: LiveDataListener<CloudStorageBean>
    private lateinit var uploadAction: LiveDataListener<ServerResponse<Any?>>
    /**
     * Holds the folder's own record from the last successful listing. It is null until the first
     * listing arrives, and the move action reads its parentId and folderName.
     */
    private var currentFolderData: CloudFolderBean? = null

    /**
     * Shared by the upload and delete flows. Message 1 is sent when work starts and message 2 when
     * it ends, and the visible text is changed through setMessage between the two.
     */
    private val progressDialog: ProgressDialogHandler by lazy {
        ProgressDialogHandler(this, getString(R.string.str_uploading), null, false)
    }

    override fun getLayoutId() = R.layout.activity_cloud_storage

    override fun initView(savedInstanceState: Bundle?) {
        // Registration happens before the early finish check. onDestroy unregisters
        // unconditionally, so registration and unregistration stay paired on both paths.
        registerEventBus(this)
        // Without the dir id extra there is nothing to list, so the screen closes at once. An
        // extra that is present but null still falls back to "0" below.
        if (!intent.hasExtra("storage_dir_id")) {
            finish()
            return
        }
        dirId = intent.getStringExtra("storage_dir_id") ?: "0"
        isEditable = intent.getBooleanExtra("storage_editable", true)
        setHeaderTitle(intent.getStringExtra("storage_dir_name") ?: getString(R.string.str_storage))
        srl_storage.setOnRefreshListener(this)
        adapter = StorageAdapter(this)
        iv_storage_add.visibility = if (isEditable) View.VISIBLE else View.GONE
        adapter.onMoreActionListener = object : StorageAdapter.OnMoreActionListener {
            override fun onMoreAction(bean: CloudStorageShowBean, position: Int) {
                MoreActionDialog(this@CloudStorageActivity, bean).show()
            }
        }
        // Type 1 entries wrap CloudFileBean and type 2 wrap CloudDirBean, matching how queryAction
        // builds them. Any other type does nothing on click.
        adapter.onItemClickListener = object : SimpleRvAdapter.OnItemClickListener<Any> {
            override fun onClick(view: View?, any: Any, position: Int) {
                any as CloudStorageShowBean
                when (any.type) {
                    // 进入文件预览界面
                    1 -> {
                        // A file with no size is previewed with size 0.
                        val fileBean = any.data as CloudFileBean
                        startActivity(
                            ResourcesFlusher.downloadShareFileIntent(
                                this@CloudStorageActivity,
                                FileInfoBean(
                                    fileBean.fileName,
                                    fileBean.fileUrl,
                                    FileTypeUtils.getTypeWithFileName(fileBean.fileName),
                                    fileBean.fileSize ?: 0
                                )
                            )
                        )
                    }
                    // 进入文件夹
                    2 -> {
                        val dirBean = any.data as CloudDirBean
                        // A subfolder opens as a new instance of this activity, not a reload of
                        // this one. Each level of the folder chain therefore keeps its own screen
                        // and listing, and the editable flag carries down.
                        startActivity(
                            ResourcesFlusher.cloudStorageIntent(
                                this@CloudStorageActivity,
                                dirBean.id.toString(),
                                dirBean.folderName,
                                isEditable
                            )
                        )
                    }
                }
            }
        }
        et_storage_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Clearing the box shows the cached storageData again without contacting the
                // server.
                if (s.isNullOrEmpty()) {
                    adapter.replaceAllData(storageData)
                } else {
                    // The list is emptied before the search is sent, so the previous rows are not
                    // left in place while the request is pending.
                    adapter.removeAllData()
                    val query = s.toString().trim()
                    storageModel.searchStorage(query, dirId, LiveDataListener(this@CloudStorageActivity,
                        object : LiveDataListenerCallback<CloudStorageBean> {
                            override fun onFail(msg: ErrorMsg?) {
                                msg?.let { showToast(it.msg) }
                            }

                            override fun onSuccess(data: CloudStorageBean?) {
                                // Drops stale responses: the result is applied only if the box
                                // still holds the same trimmed query. For example, typing "re"
                                // then "rep" sends two requests, and if the "re" reply arrives
                                // last it is ignored because the box now reads "rep".
                                data?.takeIf { et_storage_search.text.toString().trim() == query }?.let {
                                    val showData = mutableListOf<CloudStorageShowBean>()
                                    // Search results are ordered folders first, then files, like
                                    // the main listing. They go only to the adapter and never into
                                    // storageData.
                                    showData.addAll(it.folders.map { folder -> CloudStorageShowBean(2, folder) })
                                    showData.addAll(it.files.map { file -> CloudStorageShowBean(1, file) })
                                    adapter.replaceAllData(showData)
                                }
                            }
                        }
                    ))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
        rv_storage.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rv_storage.adapter = adapter
        queryAction = LiveDataListener(this, object : LiveDataListenerCallback<CloudStorageBean> {
            override fun onFail(msg: ErrorMsg?) {
                // The refresh spinner is stopped on both failure and success, so a failed
                // pull-to-refresh does not leave it spinning.
                srl_storage.isRefreshing = false
                msg?.let { showToast(it.msg) }
            }

            override fun onSuccess(data: CloudStorageBean?) {
                srl_storage.isRefreshing = false
                data?.let {
                    currentFolderData = it.currentFolder
                    // storageData is cleared and refilled in place rather than replaced, so the
                    // list object handed to the adapter stays the same one the search watcher
                    // restores.
                    storageData.clear()
                    storageData.addAll(it.folders.map { folder -> CloudStorageShowBean(2, folder) })
                    storageData.addAll(it.files.map { file -> CloudStorageShowBean(1, file) })
                    adapter.replaceAllData(storageData)
                    // The empty-state view is toggled only here, from the full listing. Search
                    // results never show or hide it.
                    view_no_data.visibility = if (storageData.isNotEmpty()) View.GONE else View.VISIBLE
                }
            }
        })
        // Receives the server's reply to createFile after a finished upload. Both outcomes end the
        // progress dialog, and success reloads the folder so the new file appears.
        uploadAction = LiveDataListener(this, object : LiveDataListenerCallback<ServerResponse<Any?>> {
            override fun onFail(msg: ErrorMsg?) {
                progressDialog.sendEmptyMessage(2)
                msg?.let { showToast(it.msg) }
            }

            override fun onSuccess(data: ServerResponse<Any?>?) {
                progressDialog.sendEmptyMessage(2)
                storageModel.getDir(Collections.singletonMap("parent_id", dirId), queryAction)
            }
        })
        // Initial load of the folder named by dirId.
        storageModel.getDir(Collections.singletonMap("parent_id", dirId), queryAction)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results other than OK, such as a cancelled picker, are passed to the base class
        // untouched.
        if (resultCode != Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data)
            return
        }
        when (requestCode) {
            // 分享
            20488 -> {
                // The contacts chosen in the picker that ShareFileDialog opened.
                val result = data?.getParcelableArrayListExtra<SelectContactResultBean>(
                    "intent_extra_select_member"
                )
                // Returns silently, with no toast, when nothing was picked or no entry is pending
                // share.
                if (result.isNullOrEmpty() || selectShareData == null) return
                result.forEach {
                    // A picked contact of type 2 is treated as a group conversation, and any other
                    // type as a one-to-one chat.
                    val type = if (it.type == 2) EMConversation.EMConversationType.GroupChat else EMConversation.EMConversationType.Chat
                    val manager = ChatMsgManager.SingletonHolder.INSTANCE
                    // A fresh share bean is built for each recipient, but every one carries the
                    // same entry taken from selectShareData.
                    val shareBean = ShareCloudStorageBean().apply {
                        // Type 2 is shared as a folder. Every other type is shared as a file, and
                        // a missing size is sent as 0.
                        when (selectShareData!!.type) {
                            2 -> {
                                val data = selectShareData!!.data as CloudDirBean
                                storageId = data.id
                                storageType = 2
                                storageName = data.folderName
                            }
                            else -> {
                                val data = selectShareData!!.data as CloudFileBean
                                storageId = data.id
                                storageType = 1
                                storageName = data.fileName
                                storageSize = data.fileSize ?: 0
                                storageUrl = data.fileUrl
                            }
                        }
                    }
                    // The visible body is the fixed localized share text. The storage entry itself
                    // travels as JSON in the shareCloudStorageFile attribute set below.
                    val message = EMMessage.createTxtSendMessage(
                        manager.getString(R.string.msg_cloud_storage_share),
                        it.easemobId
                    )
                    // Converts the conversation type chosen above into the message chat type, so
                    // type 2 contacts receive a GroupChat message.
                    message.chatType = if (type == EMConversation.EMConversationType.Chat)
                        EMMessage.ChatType.Chat else EMMessage.ChatType.GroupChat
                    message.setAttribute("shareCloudStorageFile", JsonUtil.toJson(shareBean))
                    manager.sendMessage(message)
                }
                // The toast appears once, after every message has been handed to the manager, not
                // after delivery is confirmed.
                showToast(R.string.str_message_forward_send)
            }
            // 刷新文件列表
            20503 -> {
                // Returning from the move screen reloads this folder. If the move screen reported
                // a dir id, an event tells any open instance listing that folder to refresh as
                // well. When that id equals this dirId, this instance's own subscriber refreshes a
                // second time.
                storageModel.getDir(Collections.singletonMap("parent_id", dirId), queryAction)
                val id = data?.getStringExtra("storage_dir_id")
                if (!id.isNullOrEmpty()) {
                    EventBus.getDefault().post(CloudStorageChangeEvent(data!!.getStringExtra("storage_dir_id")))
                }
            }
            // 上传选中的本地文件
            16389 -> {
                // Resolves the picked content Uri to a file path. An unresolved path or a file
                // that does not exist stops here with an error toast and no upload.
                val path = ResourcesFlusher.getPathByUri4kitkat(this, data!!.data)
                val file = File(path ?: "")
                if (path.isNullOrEmpty() || !file.exists()) {
                    showToast(R.string.err_file)
                    return
                }
                progressDialog.setMessage(getString(R.string.str_uploading))
                // Progress starts before the upload is queued, so the dialog is up before the
                // first progress callback.
                progressDialog.sendEmptyMessage(1)
                val helper = UploadHelper.SingletonHolder.INSTANCE
                // The FileInfoBean carries the local path that uploadFile reads below. The
                // callback drives everything after the transfer: progress text, registering the
                // file with the server, or failure.
                val task = UploadTask(
                    file.name,
                    FileInfoBean(file.name, null, FileTypeUtils.getFileType(file.path), file.length()).also {
                        it.setShowType(0)
                        it.setLocPath(file.path)
                    },
                    object : IUploadCallback {
                        // After the object is stored, the file is registered under dirId through
                        // createFile. The request sends the upload's location as file_url, its
                        // object key as oss_id, and the local length in bytes as size. The
                        // filtered response is delivered to uploadAction.
                        override fun onSuccess(request: ResumableUploadRequest?, result: ResumableUploadResult?) {
                            progressDialog.setMessage(getString(R.string.str_hint_loading))
                            storageModel.toSubscribe(RequestService.getStatefulService(MemberManager.configUrl)
                                .createFile(
                                    storageModel.flatParameters(
                                        mapOf(
                                            "file_name" to file.name,
                                            "parent_id" to dirId,
                                            "file_url" to result!!.location,
                                            "oss_id" to result.objectKey,
                                            "size" to file.length().toString()
                                        )
                                    )
                                ).filter(StateFilter()), SimpleSubscriber(uploadAction))
                        }

                        override fun onProgress(request: ResumableUploadRequest?, progress: Long, max: Long) {
                            // 100 * progress is multiplied as a Long before the float division.
                            // For example, 512000 of 2048000 bytes gives 51200000 / 2048000.0 =
                            // 25.0, which is shown as "(25/100)".
                            val p = (100 * progress / max.toFloat()).roundToInt()
                            progressDialog.setMessage("${getString(R.string.str_uploading)}($p/100)")
                        }

                        override fun onFail(
                            request: ResumableUploadRequest?,
                            clientException: ClientException?,
                            serviceException: ServiceException?
                        ) {
                            // Client and service exceptions are handled the same way: the progress
                            // dialog ends and a generic network error toast is shown.
                            progressDialog.sendEmptyMessage(2)
                            showToast(R.string.err_network)
                        }
                    }
                )
                val fileInfoBean = task.fileInfoBean
                // 上传到云端的对象名：文件名加时间戳的 MD5，保留原扩展名
                val objectName = ResourcesFlusher.MD5(fileInfoBean.fileName + System.currentTimeMillis()) +
                        "." + FileTypeUtils.getExtension(fileInfoBean.fileName)
                // Uploads the local file under the cloudStorage/ prefix using the hashed name
                // built above. A file called "report.pdf" therefore becomes
                // cloudStorage/<hash>.pdf.
                helper.uploadFile(fileInfoBean.locPath, "cloudStorage/$objectName", task)
            }
            else -> super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_storage_upload -> {
                storageMenu.dismiss()
                // The file picker is opened only after storage permission is granted. Its result
                // comes back under request code 16389, handled in onActivityResult.
                ResourcesFlusher.requestExternalStoragePermissions(this, object : PermissionUtil.PermissionListener {
                    override fun onPermissionGranted(requestCode: Int) {
                        val intent = Intent(Intent.ACTION_GET_CONTENT)
                        // Accepts any MIME type, but only items that can be opened as a stream.
                        intent.type = "*/*"
                        intent.addCategory(Intent.CATEGORY_OPENABLE)
                        try {
                            startActivityForResult(
                                Intent.createChooser(intent, getString(R.string.add_file)),
                                16389
                            )
                        } catch (ex: ActivityNotFoundException) {
                            // Reached when no app on the device can handle the content picker.
                            showToast("Please install a File Manager.")
                        }
                    }
                })
            }
            R.id.tv_storage_dir -> {
                storageMenu.dismiss()
                val dialog = AlertDialog.Builder(this).create()
                val dialogView = layoutInflater.inflate(R.layout.dialog_storage_dir, null)
                val etDirName = dialogView.findViewById<EditText>(R.id.et_storage_dir_name)
                dialogView.findViewById<TextView>(R.id.tv_dir_cancel).setOnClickListener { dialog.dismiss() }
                dialogView.findViewById<TextView>(R.id.tv_dir_confirm).setOnClickListener {
                    // Empty or blank input keeps the dialog open and shows a hint instead of
                    // creating a folder.
                    if (!etDirName.text.isNullOrBlank()) {
                        dialog.dismiss()
                        // The trimmed name is created inside the current folder. On success the
                        // listing is refreshed through onRefresh, which also clears any search in
                        // progress.
                        storageModel.createDir(etDirName.text.toString().trim(), dirId, LiveDataListener(this,
                            object : LiveDataListenerCallback<ServerResponse<Any?>> {
                                override fun onFail(msg: ErrorMsg?) {
                                    msg?.let { showToast(it.msg) }
                                }

                                override fun onSuccess(data: ServerResponse<Any?>?) {
                                    // Calling onRefresh directly does not show the swipe
                                    // indicator, so it is switched on here. queryAction switches
                                    // it off when the listing returns.
                                    srl_storage.isRefreshing = true
                                    onRefresh()
                                }
                            }
                        ))
                    } else {
                        showToast(R.string.str_hint_storage_new_dir_name)
                    }
                }
                dialog.setView(dialogView)
                dialog.show()
            }
            // The plus button opens the upload and new-folder menu as a dropdown anchored to
            // itself.
            R.id.iv_storage_add -> storageMenu.showAsDropDown(v)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        unregisterEventBus(this)
    }

    /**
     * Delivered on the main thread because onRefresh touches views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDirChanged(event: CloudStorageChangeEvent) {
        // Only the instance whose dirId matches the changed folder reloads. Other open levels of
        // the folder chain ignore the event.
        if (event.DIR_ID == dirId) {
            onRefresh()
        }
    }

    override fun onRefresh() {
        // Clearing the text fires afterTextChanged with an empty value, which restores the cached
        // listing at once. The getDir below then replaces it with fresh data.
        et_storage_search.setText("")
        et_storage_search.clearFocus()
        storageModel.getDir(Collections.singletonMap("parent_id", dirId), queryAction)
    }

    /**
     * A per-entry action sheet. It copies name, creator, size and date out of the bean according
     * to its type (2 for folder, 1 for file); any other type keeps the empty defaults. The id it
     * stores is used for delete, and the entry itself is passed along for download, share and
     * move.
     */
    inner class MoreActionDialog(context: Context, private var bean: CloudStorageShowBean) :
        BottomSheetDialog(context, R.style.moreBottomSheetDialog), View.OnClickListener {
        private var storageId = ""
        private var fileName = ""
        private var storageTime = ""
        private var author = 0L
        /**
         * For a folder this holds usedSize, and for a file its byte count converted to Double, so
         * PathUtil.getFormatSize can format both the same way.
         */
        private var fileSize = 0.0

        init {
            val view = layoutInflater.inflate(R.layout.dialog_storage, null)
            when (bean.type) {
                2 -> {
                    val data = (bean.data as CloudDirBean)
                    storageId = data.id.toString()
                    fileName = data.folderName
                    // A missing creator becomes 0, which later shows a blank author line. A
                    // missing createTime is formatted from 1 instead of failing.
                    author = data.createBy?.toLong() ?: 0
                    fileSize = data.usedSize ?: 0.0
                    storageTime = TimeUtils.getTimeWithTimeMillis(
                        data.createTime?.toLong() ?: 1, "yyyy/MM/dd"
                    )
                }
                1 -> {
                    val data = (bean.data as CloudFileBean)
                    storageId = data.id.toString()
                    fileName = data.fileName
                    author = data.createBy?.toLong() ?: 0
                    fileSize = (data.fileSize?:0).toDouble()
                    storageTime = TimeUtils.getTimeWithTimeMillis(
                        data.createTime?.toLong() ?: 1, "yyyy/MM/dd"
                    )
                }
            }
            view.findViewById<TextView>(R.id.tv_storage_name).text = fileName
            // The creator's name is looked up in the local contacts. An unknown uid or a missing
            // name also shows blank.
            view.findViewById<TextView>(R.id.tv_storage_author).text = if (author==0L)
                "" else ContactManager.getContact(author)?.name?:""
            view.findViewById<TextView>(R.id.tv_storage_size).text = PathUtil.getFormatSize(fileSize)
            view.findViewById<TextView>(R.id.tv_storage_time).text = storageTime
            val icon = view.findViewById<ImageView>(R.id.iv_storage_dir)
            // Folders cannot be downloaded, so the download row and its divider are hidden.
            if (bean.type == 2) {
                ImageLoaderUtil.getInstance().loadImageNormal(context, icon, R.mipmap.chat_file_dir)
                view.findViewById<TextView>(R.id.tv_storage_download).visibility = View.GONE
                view.findViewById<View>(R.id.line_storage_download).visibility = View.GONE
            } else {
                ImageLoaderUtil.getInstance().loadImageNormal(
                    context,
                    icon,
                    FileTypeUtils.getFileTypeIconWith(fileName)
                )
            }
            // Read-only mode hides move and delete. Their click listeners are still attached below
            // but cannot be reached while hidden.
            if (!isEditable) {
                view.findViewById<TextView>(R.id.tv_storage_move).visibility = View.GONE
                view.findViewById<TextView>(R.id.tv_storage_delete).visibility = View.GONE
            }
            setContentView(view)
            view.findViewById<TextView>(R.id.tv_storage_download).setOnClickListener(this@MoreActionDialog)
            view.findViewById<TextView>(R.id.tv_storage_share).setOnClickListener(this@MoreActionDialog)
            view.findViewById<TextView>(R.id.tv_storage_move).setOnClickListener(this@MoreActionDialog)
            view.findViewById<TextView>(R.id.tv_storage_delete).setOnClickListener(this@MoreActionDialog)
            view.findViewById<TextView>(R.id.tv_storage_cancel).setOnClickListener(this@MoreActionDialog)
        }

        override fun onClick(v: View?) {
            when (v?.id) {
                // Uses the same intent as tapping a file in the list, plus a flag asking the
                // download screen to start right away. This row is hidden for folders, so the cast
                // to CloudFileBean only runs for file entries.
                R.id.tv_storage_download -> {
                    dismiss()
                    val fileBean = bean.data as CloudFileBean
                    val intent = ResourcesFlusher.downloadShareFileIntent(
                        this@CloudStorageActivity,
                        FileInfoBean(
                            fileBean.fileName,
                            fileBean.fileUrl,
                            FileTypeUtils.getTypeWithFileName(fileBean.fileName),
                            fileBean.fileSize ?: 0
                        )
                    )
                    intent.putExtra("intent_extra_download_auto_start", true)
                    startActivity(intent)
                }
                R.id.tv_storage_share -> {
                    dismiss()
                    // The pick result arrives in the activity's onActivityResult long after this
                    // sheet is gone, so the entry is saved on the activity first.
                    selectShareData = bean
                    ShareFileDialog(context, bean).show()
                }
                R.id.tv_storage_move -> {
                    dismiss()
                    val id = when (bean.type) {
                        2 -> (bean.data as CloudDirBean).id.toString()
                        // 1,else
                        else -> (bean.data as CloudFileBean).id.toString()
                    }
                    // The move screen receives the entry id, the current folder as its start,
                    // whether the entry is a folder, and the parent of the current folder taken
                    // from the last listing. It always runs with editing disabled, and its result
                    // returns under 20503.
                    val parentId = currentFolderData!!.parentId.toString()
                    val macthDirId = dirId
                    // The display name falls back in order: this screen's dir-name extra, then the
                    // folder name from the last listing, then the generic storage title.
                    val name = intent.getStringExtra("storage_dir_name")
                        ?: currentFolderData!!.folderName ?: getString(R.string.str_storage)
                    startActivityForResult(
                        Intent(this@CloudStorageActivity, MoveStorageFileActivity::class.java)
                            .putExtra("storage_id", id)
                            .putExtra("storage_dir_id", macthDirId)
                            .putExtra("storage_is_dir", bean.type == 2)
                            .putExtra("storage_dir_name", name)
                            .putExtra("storage_dir_id_parent", parentId)
                            .putExtra("storage_editable", false),
                        20503
                    )
                }
                R.id.tv_storage_delete -> {
                    dismiss()
                    // A confirmation dialog is shown first. Nothing is deleted unless its confirm
                    // button is tapped.
                    val message = getString(R.string.str_format_delete_file, fileName)
                    val dialog = AlertDialog.Builder(context).create()
                    val confirmView = layoutInflater.inflate(R.layout.dialog_confirm, null)
                    confirmView.findViewById<TextView>(R.id.tv_dialog_content).text = message
                    confirmView.findViewById<TextView>(R.id.tv_dialog_confirm).setOnClickListener {
                        dialog.dismiss()
                        progressDialog.setMessage(getString(R.string.str_hint_loading))
                        progressDialog.sendEmptyMessage(1)
                        // Deletes by the id captured in init, telling the server whether it is a
                        // folder. Both outcomes close the progress dialog, and success reloads the
                        // current folder.
                        storageModel.deleteStorage(storageId, bean.type == 2, false, LiveDataListener(
                            this@CloudStorageActivity, object : LiveDataListenerCallback<ServerResponse<Any?>> {
                                override fun onFail(msg: ErrorMsg?) {
                                    progressDialog.sendEmptyMessage(2)
                                    msg?.let { showToast(it.msg) }
                                }

                                override fun onSuccess(data: ServerResponse<Any?>?) {
                                    progressDialog.sendEmptyMessage(2)
                                    storageModel.getDir(
                                        Collections.singletonMap("parent_id", dirId),
                                        queryAction
                                    )
                                }
                            }
                        ))
                    }
                    confirmView.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener { dialog.dismiss() }
                    dialog.setView(confirmView)
                    dialog.show()
                }
                R.id.tv_storage_cancel -> dismiss()
            }
        }
    }

    /**
     * Shows the same header as MoreActionDialog (name, creator, size, date, icon) for the entry
     * chosen for sharing. Its only action opens the contact picker.
     */
    inner class ShareFileDialog(context: Context, private var bean: CloudStorageShowBean) :
        BottomSheetDialog(context, R.style.moreBottomSheetDialog) {

        private var fileName = ""
        private var storageTime = ""
        private var author = 0L
        private var fileSize = 0.0

        init {
            val view = layoutInflater.inflate(R.layout.dialog_storage_share, null)
            when (bean.type) {
                2 -> {
                    val data = (bean.data as CloudDirBean)
                    data.id.toString()
                    fileName = data.folderName
                    author = data.createBy?.toLong() ?: 0
                    fileSize = data.usedSize ?: 0.0
                    storageTime = TimeUtils.getTimeWithTimeMillis(
                        data.createTime?.toLong() ?: 1, "yyyy/MM/dd"
                    )
                }
                1 -> {
                    val data = (bean.data as CloudFileBean)
                    data.id.toString()
                    fileName = data.fileName
                    author = data.createBy?.toLong() ?: 0
                    fileSize = (data.fileSize?:0).toDouble()
                    storageTime = TimeUtils.getTimeWithTimeMillis(
                        data.createTime?.toLong() ?: 1, "yyyy/MM/dd"
                    )
                }
            }
            view.findViewById<TextView>(R.id.tv_storage_name).text = fileName
            view.findViewById<TextView>(R.id.tv_storage_author).text = if (author==0L)
                "" else ContactManager.getContact(author)?.name?:""
            view.findViewById<TextView>(R.id.tv_storage_size).text = PathUtil.getFormatSize(fileSize)
            view.findViewById<TextView>(R.id.tv_storage_time).text = storageTime
            val icon = view.findViewById<ImageView>(R.id.iv_storage_dir)
            if (bean.type == 2) {
                ImageLoaderUtil.getInstance().loadImageNormal(context, icon, R.mipmap.chat_file_dir)
            } else {
                ImageLoaderUtil.getInstance().loadImageNormal(
                    context,
                    icon,
                    FileTypeUtils.getFileTypeIconWith(fileName)
                )
            }
            view.findViewById<View>(R.id.btn_share_storage_contact).setOnClickListener {
                // Because this is an inner class, the picker is started by the activity, so its
                // result reaches CloudStorageActivity.onActivityResult under 20488. The logged-in
                // member's uid is passed, or -1 when no member is set. The sheet dismisses itself
                // right after launching the picker.
                startActivityForResult(
                    ResourcesFlusher.selectMemberIntent(
                        context,
                        null,
                        longArrayOf(MemberManager.currentLoginMember?.uid ?: -1),
                        true
                    ),
                    20488
                )
                dismiss()
            }
            setContentView(view)
        }
    }
}

/*
 * Shows the cloud-storage trash bin for the directory id passed in the launching intent, lists its
 * folders and files, and lets the user search, restore, permanently delete or clear them. Every
 * listing goes through storageModel.getDir with the shared queryAction listener. Its success
 * callback rebuilds storageData (folders first, then files) and hands it to the adapter. Tapping a
 * file or folder row, or its more button, opens MoreActionDialog, which reads that row's bean and
 * sends a restore or delete request. Those callbacks, like the clear-all confirmation's, re-run
 * getDir so the list follows the server; queryAction is built in initView, so each reload path
 * needs initView to have run first.
 */
package com.calvimex.cochat.ui.app.cloudstorage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.app.AlertDialog
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.network.SimpleSubscriber
import com.calvimex.appbase.utils.FileTypeUtils
import com.calvimex.appbase.utils.PathUtil
import com.calvimex.appbase.utils.TimeUtils
import com.calvimex.appbase.view.ProgressDialogHandler
import com.calvimex.chatbase.bean.FileInfoBean
import com.calvimex.cochat.base.CBaseActivity
import com.calvimex.cochat.bean.CloudDirBean
import com.calvimex.cochat.bean.CloudFileBean
import com.calvimex.cochat.bean.CloudStorageBean
import com.calvimex.cochat.bean.CloudStorageShowBean
import com.calvimex.cochat.db.manager.ContactManager
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.model.CloudStorageModel
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.ServerResponse
import com.calvimex.cochat.network.StateFilter
import com.smartcloud.cochat.R
import kotlinx.android.synthetic.main.activity_cloud_storage_trashbin.*

import java.io.File

/**
 * @Describe:回收站
 */
class CloudStorageTrashBinActivity : CBaseActivity(), View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Sent as parent_id in every getDir call. Replaced from the storage_dir_id extra in initView,
     * falling back to "0" when that extra holds null.
     */
    var dirId = "0"
    /**
     * Lazily registered on first access, so the same model instance serves the initial load,
     * refreshes and every dialog request.
     */
    val storageModel by lazy {
        registerViewModel(CloudStorageModel::class.java)
    }
    /**
     * Built only on the first sendEmptyMessage call, not when the activity starts.
     */
    private val progressDialog by lazy {
        ProgressDialogHandler(this, getString(R.string.str_hint_loading), null, false)
    }
    /**
     * Full, unfiltered result of the last successful query: folders wrapped with type 2, then
     * files with type 1. The search watcher filters from this list, so it must stay complete even
     * while the adapter shows only a subset.
     */
    var storageData = mutableListOf<CloudStorageShowBean>()
    private lateinit var adapter: StorageAdapter
    /**
     * One listener shared by the initial load, pull-to-refresh and the reloads after clear,
     * restore and delete, so all of them update the list the same way.
     */
    private lateinit var queryAction: LiveDataListener<CloudStorageBean>

    override fun getLayoutId(): Int {
        return R.layout.activity_cloud_storage_trashbin
    }

    override fun initView(mSavedInstanceState: Bundle?) {
        // Without the storage_dir_id extra there is nothing to query, so the activity finishes and
        // skips the rest of setup, leaving adapter and queryAction unset.
        if (!intent.hasExtra("storage_dir_id")) {
            finish()
            return
        }
        dirId = intent.getStringExtra("storage_dir_id") ?: "0"
        val dirName = intent.getStringExtra("storage_dir_name") ?: getString(R.string.str_storage_trashbin)
        setHeaderTitle(dirName)
        srl_storage.setOnRefreshListener(this)
        adapter = StorageAdapter(this)
        // The per-row more button opens the action sheet for that row's bean.
        adapter.onMoreActionListener = object : StorageAdapter.OnMoreActionListener {
            override fun onMoreAction(bean: CloudStorageShowBean, position: Int) {
                MoreActionDialog(this@CloudStorageTrashBinActivity, bean).show()
            }
        }
        // Rows of type 1 (file) and type 2 (folder) both open the same action sheet; rows of any
        // other type ignore the click. The cast expects the adapter to hold only
        // CloudStorageShowBean items.
        adapter.onItemClickListener = object : SimpleRvAdapter.OnItemClickListener<Any?> {
            override fun onClick(view: View?, data: Any?, position: Int) {
                val bean = data as CloudStorageShowBean
                when (bean.type) {
                    1 -> {
                        MoreActionDialog(this@CloudStorageTrashBinActivity, bean).show()
                    }
                    2 -> {
                        MoreActionDialog(this@CloudStorageTrashBinActivity, bean).show()
                    }
                }
            }
        }
        rv_storage.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rv_storage.adapter = adapter
        queryAction = LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
            override fun onSuccess(data: Any?) {
                // A null body leaves the list and the empty-state view as they were; only the
                // refresh spinner stops.
                val bean = data as CloudStorageBean?
                srl_storage.isRefreshing = false
                if (null != bean) {
                    storageData.clear()
                    // The list is rebuilt in place rather than appended to, so repeated refreshes
                    // do not duplicate rows. For example, 2 folders and 3 files give folders at
                    // positions 0–1 and files at 2–4.
                    storageData.addAll(bean.folders.map { CloudStorageShowBean(2, it) })
                    storageData.addAll(bean.files.map { CloudStorageShowBean(1, it) })
                    adapter.replaceAllData(storageData)
                    // The placeholder follows the full result, not any active search filter.
                    view_no_data.visibility = if (storageData.isNotEmpty()) View.GONE else View.VISIBLE
                }
            }

            override fun onFail(msg: ErrorMsg?) {
                srl_storage.isRefreshing = false
                // A failure with no ErrorMsg only stops the spinner, without a toast.
                msg?.run { showToast(this.msg) }
            }
        })
        et_storage_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString() ?: ""
                if (text.isEmpty()) {
                    adapter.replaceAllData(storageData)
                } else {
                    // Matching is a case-sensitive substring test on the file or folder name:
                    // typing "rep" keeps "report.pdf" but drops a folder named "Reports". Items of
                    // another type get an empty name, so they never match a non-empty query.
                    adapter.replaceAllData(storageData.filter {
                        val name = when (it.type) {
                            1 -> (it.data as CloudFileBean).fileName
                            2 -> (it.data as CloudDirBean).folderName
                            else -> ""
                        }
                        name.contains(text)
                    })
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

        })
        //获取网盘文件
        storageModel.getDir(mapOf(
                "parent_id" to dirId,
                "type" to "0"
        ), queryAction)
    }

    /**
     * Handles only results for request code 16389 that come back OK; every other result goes to
     * the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 16389 && resultCode == Activity.RESULT_OK) {
            // The returned URI is resolved to a file-system path, and a null or empty path shows
            // the file error toast instead.
            val selectPath = ResourcesFlusher.getPathByUri4kitkat(this, data!!.data)
            if (null == selectPath || selectPath.isEmpty()) {
                showToast(R.string.err_file)
            } else {
                // The bean takes the file's name, detected type and length, with showType 0 and
                // the local path set.
                val file = File(selectPath)
                val bean = FileInfoBean(file.name, null, FileTypeUtils.getFileType(selectPath), file.length())
                bean.showType = 0
                bean.locPath = selectPath
                showToast(file.path)
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Only the clear-all button is handled here; it opens a confirmation before anything is sent.
     */
    override fun onClick(v: View?) {
        if (null != v) {
            when (v.id) {
                R.id.tv_storage_trashbin_clear -> {
                    // The dialog is created before its buttons are wired so their listeners can
                    // dismiss it.
                    val contentView = layoutInflater.inflate(R.layout.dialog_confirm, null)
                    val dialog = AlertDialog.Builder(this)
                            .setView(contentView)
                            .create()
                    contentView.findViewById<TextView>(R.id.tv_dialog_content).apply {
                        setText(R.string.str_hint_storage_clear)
                        textAlignment = View.TEXT_ALIGNMENT_CENTER
                    }
                    contentView.findViewById<TextView>(R.id.tv_dialog_confirm).apply {
                        setText(R.string.str_storage_trashbin_clear)
                        setTextColor(ContextCompat.getColor(this@CloudStorageTrashBinActivity, R.color.color_ff4343))
                        setOnClickListener {
                            dialog.dismiss()
                            // The confirmation closes first, then message 1 goes to the progress
                            // handler. Both callbacks send message 2, so the pair stays balanced
                            // whether the clear succeeds or fails.
                            progressDialog.sendEmptyMessage(1)
                            // The clear request passes through StateFilter before reaching the
                            // subscriber. On success the current directory is reloaded through
                            // queryAction.
                            storageModel.toSubscribe(
                                    RequestService.getStatefulService(MemberManager.configUrl).clearTrashBin()
                                            .filter(StateFilter()),
                                    SimpleSubscriber(LiveDataListener(this@CloudStorageTrashBinActivity, object : LiveDataListenerCallback<Any?> {
                                        override fun onSuccess(data: Any?) {
                                            val result = data as ServerResponse<*>?
                                            progressDialog.sendEmptyMessage(2)
                                            //刷新列表
                                            storageModel.getDir(mapOf(
                                                    "parent_id" to dirId,
                                                    "type" to "0"
                                            ), queryAction)
                                        }

                                        override fun onFail(msg: ErrorMsg?) {
                                            progressDialog.sendEmptyMessage(2)
                                            msg?.run { showToast(this.msg) }
                                        }
                                    }))
                            )
                        }
                    }
                    // Cancel only closes the confirmation; no request is sent.
                    contentView.findViewById<TextView>(R.id.tv_dialog_cancel).setOnClickListener {
                        dialog.dismiss()
                    }
                    dialog.show()
                }
            }
        }
    }

    /**
     * Reloads the directory, then empties the search box. Setting empty text fires
     * afterTextChanged, which shows the old storageData again until the new result arrives through
     * queryAction.
     */
    override fun onRefresh() {
        storageModel.getDir(mapOf(
                "parent_id" to dirId,
                "type" to "0"
        ), queryAction)
        et_storage_search.clearFocus()
        et_storage_search.setText("")
    }

    /**
     * Bottom sheet for one trash item. It is an inner class so it can reach the activity's
     * storageModel, progressDialog, dirId and queryAction. Its init copies the bean's fields into
     * the properties below, and they drive both the displayed details and the restore or delete
     * request.
     */
    inner class MoreActionDialog(context: Context, var bean: CloudStorageShowBean) :
            BottomSheetDialog(context, R.style.moreBottomSheetDialog), View.OnClickListener {

        /**
         * Filled from the bean in init. They keep these defaults when the bean's type is neither 1
         * nor 2.
         */
        var storageId = ""
        var fileName = ""
        var storageTime = ""
        var fileSize = 0.0
        var author: Long = 0

        init {
            val contentView = layoutInflater.inflate(R.layout.dialog_storage_trashbin, null)
            when (bean.type) {
                1 -> {
                    (bean.data as CloudFileBean).run {
                        storageId = this.id.toString()
                        this@MoreActionDialog.fileName = this.fileName
                        // A missing creator becomes 0, which later blanks the author text. A
                        // missing size becomes 0.0. A missing createTime falls back to 1 ms before
                        // being formatted as yyyy/MM/dd.
                        author = this.createBy?.toLong() ?: 0
                        this@MoreActionDialog.fileSize = this.fileSize?.toDouble() ?: 0.0
                        storageTime = TimeUtils.getTimeWithTimeMillis(this.createTime?.toLong()
                                ?: 1, "yyyy/MM/dd")
                    }
                }
                2 -> {
                    (bean.data as CloudDirBean).run {
                        storageId = this.id.toString()
                        fileName = this.folderName
                        author = this.createBy?.toLong() ?: 0
                        // Folders show usedSize in place of a file size, so the same size label
                        // serves both kinds.
                        fileSize = this.usedSize ?: 0.0
                        storageTime = TimeUtils.getTimeWithTimeMillis(this.createTime?.toLong()
                                ?: 1, "yyyy/MM/dd")
                    }
                }
            }
            contentView.findViewById<TextView>(R.id.tv_storage_name).text = fileName
            // An author of 0 shows empty. Otherwise the contact's name is shown, or empty when
            // getContact returns null or the name is null.
            contentView.findViewById<TextView>(R.id.tv_storage_author).text = if (author == 0L) "" else ContactManager.getContact(author)?.name
                    ?: ""
            contentView.findViewById<TextView>(R.id.tv_storage_size).text = PathUtil.getFormatSize(fileSize)
            contentView.findViewById<TextView>(R.id.tv_storage_time).text = storageTime
            contentView.findViewById<ImageView>(R.id.iv_storage_dir).run {
                // Folders get the fixed folder icon, and files get an icon chosen from their file
                // name.
                if (bean.type == 2) {
                    ImageLoaderUtil.getInstance().loadImageNormal(context, this, R.mipmap.chat_file_dir)
                } else {
                    ImageLoaderUtil.getInstance().loadImageNormal(context, this, FileTypeUtils.getFileTypeIconWith(fileName))
                }
            }
            setContentView(contentView)
            contentView.findViewById<TextView>(R.id.tv_storage_restore).setOnClickListener(this)
            contentView.findViewById<TextView>(R.id.tv_storage_delete_forever).setOnClickListener(this)
            contentView.findViewById<TextView>(R.id.tv_storage_cancel).setOnClickListener(this)
        }

        /**
         * Every button closes the sheet before anything else happens, so the progress handler is
         * never shown over it.
         */
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.tv_storage_restore -> {
                    //还原
                    dismiss()
                    progressDialog.sendEmptyMessage(1)
                    // Restore calls the deleteFile endpoint with action "1" and type "folder" or
                    // "file" taken from bean.type. The parameters go through flatParameters, and
                    // the reload on success uses the activity's current dirId.
                    storageModel.toSubscribe(
                            RequestService.getStatefulService(MemberManager.configUrl)
                                    .deleteFile(storageModel.flatParameters(mapOf(
                                            "id" to storageId,
                                            "type" to if (bean.type == 2) "folder" else "file",
                                            "action" to "1"
                                    )))
                                    .filter(StateFilter()),
                            SimpleSubscriber(LiveDataListener(this@CloudStorageTrashBinActivity, object : LiveDataListenerCallback<Any?> {
                                override fun onSuccess(data: Any?) {
                                    val result = data as ServerResponse<*>?
                                    progressDialog.sendEmptyMessage(2)
                                    //刷新列表
                                    storageModel.getDir(mapOf(
                                            "parent_id" to dirId,
                                            "type" to "0"
                                    ), queryAction)
                                }

                                override fun onFail(msg: ErrorMsg?) {
                                    progressDialog.sendEmptyMessage(2)
                                    msg?.run { showToast(this.msg) }
                                }
                            })))
                }
                R.id.tv_storage_delete_forever -> {
                    //删除
                    dismiss()
                    progressDialog.sendEmptyMessage(1)
                    // Permanent delete goes through deleteStorage with the id, a folder flag from
                    // bean.type == 2, and true as the third argument. As with restore, message 1
                    // is paired with message 2 in both callbacks, and success reloads the list.
                    storageModel.deleteStorage(storageId, bean.type == 2, true,
                            LiveDataListener(this@CloudStorageTrashBinActivity, object : LiveDataListenerCallback<Any?> {
                                override fun onSuccess(data: Any?) {
                                    val result = data as ServerResponse<*>?
                                    progressDialog.sendEmptyMessage(2)
                                    //刷新列表
                                    storageModel.getDir(mapOf(
                                            "parent_id" to dirId,
                                            "type" to "0"
                                    ), queryAction)
                                }

                                override fun onFail(msg: ErrorMsg?) {
                                    progressDialog.sendEmptyMessage(2)
                                    msg?.run { showToast(this.msg) }
                                }
                            }))
                }
                R.id.tv_storage_cancel -> {
                    dismiss()
                }
            }
        }
    }
}

/*
 * Lets the user browse cloud-storage folders and move one file or folder, given by the launching
 * intent, into the folder currently shown. initView reads the intent extras and loads a folder
 * listing; every listing call goes through the shared queryAction listener, which rewrites dirId,
 * parentId and the cached storageData from the server's reply. Tapping a folder row or pressing
 * back issues a new listing request. A search box temporarily replaces the list with search
 * results. "Move here" sends the move request for dirId and returns that id to the caller; folder
 * creation through a popup menu refreshes the listing.
 */
package com.calvimex.cochat.ui.app.cloudstorage

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.network.SimpleSubscriber
import com.calvimex.appbase.view.ProgressDialogHandler
import com.calvimex.cochat.base.CBaseActivity
import com.calvimex.cochat.base.event.CloudStorageChangeEvent
import com.calvimex.cochat.bean.CloudDirBean
import com.calvimex.cochat.bean.CloudStorageBean
import com.calvimex.cochat.bean.CloudStorageShowBean
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.model.CloudStorageModel
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.ServerResponse
import com.calvimex.cochat.network.StateFilter
import com.calvimex.cochat.ui.view.TopArrowWindow
import com.smartcloud.cochat.R

import java.util.Collections

import kotlinx.android.synthetic.main.activity_cloud_storage_move.*

import org.greenrobot.eventbus.EventBus

class MoveStorageFileActivity : CBaseActivity(), View.OnClickListener,
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * Popup built on first use; only its create-folder entry gets a click handler, and that click
     * is handled in onClick. The upload entry is hidden.
     */
    private val storageMenu by lazy {
        TopArrowWindow(this).apply {
            contentView =
                this@MoveStorageFileActivity.layoutInflater.inflate(R.layout.menu_storage, null)
            contentView.findViewById<View>(R.id.tv_storage_dir).setOnClickListener(this@MoveStorageFileActivity)
            val upload = contentView.findViewById<View>(R.id.tv_storage_upload)
            upload.visibility = View.GONE
        }
    }

    /**
     * dirId is the folder being listed and the move target. parentId is its parent, where "0"
     * means there is nowhere further up, so back closes the screen. Both start as "0" and are
     * overwritten by each listing response.
     */
    private var dirId = "0"
    private var parentId = "0"

    /**
     * storageId is the item being moved; isFolder decides whether the move request sends type
     * "folder" or "file".
     */
    private var storageId = "0"
    private var isFolder = false

    private val storageModel by lazy {
        registerViewModel(CloudStorageModel::class.java)
    }

    /**
     * Full listing of the current folder, kept so that clearing the search text restores it
     * without another request.
     */
    private var storageData: MutableList<CloudStorageShowBean> = mutableListOf()
    private lateinit var adapter: StorageAdapter

    /**
     * The move handler sends message 1 before the request and message 2 when it succeeds or fails.
     */
    private val progressDialog: ProgressDialogHandler by lazy{
        ProgressDialogHandler(this, getString(R.string.str_uploading), null, false)
    }

    /**
     * One listener shared by every getDir call, so all listing results pass through the same state
     * update. It must be assigned before the first getDir call.
     */
    private lateinit var queryAction: LiveDataListener<CloudStorageBean>

    override fun initView(savedInstanceState: Bundle?) {
        // Any one of these extras is enough to continue; missing ones fall back to "0" or false.
        // For example, if only storage_id is given, dirId stays "0" and that folder is listed.
        // With none of them, the screen closes at once.
        if (intent.hasExtra("storage_id") || intent.hasExtra("storage_dir_id") || intent.hasExtra("storage_dir_id_parent") || intent.hasExtra("storage_is_dir")) {
            storageId = intent.getStringExtra("storage_id") ?: "0"
            dirId = intent.getStringExtra("storage_dir_id") ?: "0"
            parentId = intent.getStringExtra("storage_dir_id_parent") ?: "0"
            isFolder = intent.getBooleanExtra("storage_is_dir", false)
            val name = intent.getStringExtra("storage_dir_name") ?: getString(R.string.str_storage)
            setHeaderTitle(name)
        } else {
            finish()
            return
        }

        adapter = StorageAdapter(this)
        adapter.editable = false
        adapter.onItemClickListener = object : SimpleRvAdapter.OnItemClickListener<Any?> {
            override fun onClick(view: View?, data: Any?, position: Int) {
                val itemData = data as CloudStorageShowBean
                // Type 2 marks folder rows. A folder row whose id equals storageId, the folder
                // being moved, is not opened. Clearing the search text first makes the watcher
                // restore the cached list until the new listing arrives.
                if (itemData.type == 2 && storageId != (itemData.data as CloudDirBean).id.toString()) {
                    et_storage_search.setText("")
                    et_storage_search.clearFocus()
                    dirId = (itemData.data as CloudDirBean).id.toString()
                    storageModel.getDir(Collections.singletonMap("parent_id", dirId), queryAction)
                }
            }
        }

        et_storage_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // An empty box shows the cached folder listing again without a network call.
                if (s == null || s.isEmpty()) {
                    adapter.replaceAllData(storageData)
                } else {
                    adapter.removeAllData()
                    val query = s.toString().trim()
                    storageModel.searchStorage(query, dirId, LiveDataListener(this@MoveStorageFileActivity,
                        object : LiveDataListenerCallback<Any?> {
                            override fun onSuccess(data: Any?) {
                                data ?: return
                                // Drops a response whose query no longer matches the box, so a
                                // slow reply cannot overwrite newer results.
                                if (et_storage_search.text.toString().trim() != query) return
                                val storageBean = data as CloudStorageBean?
                                storageBean ?: return
                                val list = mutableListOf<CloudStorageShowBean>()
                                // Folders are listed before files, tagged 2 and 1, the same layout
                                // the folder listing uses.
                                list.addAll(storageBean.folders.map { folder -> CloudStorageShowBean(2, folder) })
                                list.addAll(storageBean.files.map { file -> CloudStorageShowBean(1, file) })
                                adapter.replaceAllData(list)
                            }

                            override fun onFail(info: ErrorMsg?) {
                                info ?: return
                                showToast(info.msg)
                            }
                        }))
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

        rv_storage.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_storage.adapter = adapter

        queryAction = LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
            override fun onSuccess(data: Any?) {
                val storageBean = data as CloudStorageBean?
                srl_storage.isRefreshing = false
                storageBean ?: return
                // The current folder reported by the server becomes dirId and parentId, so the
                // back button and "move here" follow the folder actually shown. A null id maps to
                // "0".
                dirId = storageBean.currentFolder.id?.toString() ?: "0"
                parentId = storageBean.currentFolder.parentId.toString()
                if (!storageBean.currentFolder.folderName.isNullOrEmpty()) {
                    setHeaderTitle(storageBean.currentFolder.folderName!!)
                }
                // The cache is cleared and refilled in place.
                storageData.clear()
                storageData.addAll(storageBean.folders.map { folder -> CloudStorageShowBean(2, folder) })
                storageData.addAll(storageBean.files.map { file -> CloudStorageShowBean(1, file) })
                adapter.replaceAllData(storageData)
            }

            override fun onFail(info: ErrorMsg?) {
                srl_storage.isRefreshing = false
                info ?: return
                showToast(info.msg)
            }
        })
        srl_storage.setOnRefreshListener(this)
        // First load, using the dirId taken from the intent.
        storageModel.getDir(Collections.singletonMap("parent_id", dirId), queryAction)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cloud_storage_move
    }

    override fun initBackButton() {
        backButton = findViewById(R.id.header_back_iv)
        backButton.setOnClickListener(this)
    }

    /**
     * System back runs the same handler as the header arrow, so it moves up a level instead of
     * closing straight away.
     */
    override fun onBackPressed() {
        backButton.callOnClick()
    }

    lateinit var backButton: View

    override fun onClick(view: View?) {
        view ?: return
        when (view.id) {
            R.id.header_back_iv -> {
                // Example: viewing folder 12 whose parent is 5 loads parent_id=5, and that reply
                // then sets dirId to 5 and parentId to 5's parent. When parentId is "0", the
                // screen closes instead.
                if (parentId != "0") {
                    srl_storage.isRefreshing = true
                    storageModel.getDir(Collections.singletonMap("parent_id", parentId), queryAction)
                } else {
                    finish()
                }
            }
            R.id.iv_storage_add -> {
                storageMenu.showAsDropDown(view)
            }
            R.id.tv_storage_move_here -> {
                progressDialog.sendEmptyMessage(1)
                val listener = LiveDataListener<ServerResponse<Any>>(this, object : LiveDataListenerCallback<Any?>{
                    override fun onSuccess(data: Any?) {
                        progressDialog.sendEmptyMessage(2)
                        // The caller receives the destination folder id under the same key used
                        // for the input extra.
                        setResult(Activity.RESULT_OK, Intent().apply {
                            putExtra("storage_dir_id", dirId)
                        })
                        finish()
                    }

                    override fun onFail(info: ErrorMsg?) {
                        progressDialog.sendEmptyMessage(2)
                        info ?: return
                        showToast(info.msg)
                    }

                })
                // Move the file or folder into the currently shown folder
                val params = mapOf(
                    "id" to storageId,
                    "type" to if (isFolder) "folder" else "file",
                    "folder_id" to dirId
                )
                // The move request goes to the stateful service at MemberManager.configUrl with
                // flattened parameters. It is passed through StateFilter, and the result reaches
                // the listener through SimpleSubscriber.
                storageModel.toSubscribe(
                    RequestService.getStatefulService(MemberManager.configUrl)
                        .moveStorage(storageModel.flatParameters(params))
                        .filter(StateFilter()),
                    SimpleSubscriber(listener)
                )
            }
            R.id.tv_storage_dir -> {
                storageMenu.dismiss()
                val createDirDialogView = this.layoutInflater.inflate(R.layout.dialog_storage_dir , null)
                val dialog = AlertDialog.Builder(this).setView(createDirDialogView).create()
                val dirNameEditText = createDirDialogView.findViewById<EditText>(R.id.et_storage_dir_name)
                createDirDialogView.findViewById<TextView>(R.id.tv_dir_cancel).setOnClickListener {
                    dialog.dismiss()
                }
                createDirDialogView.findViewById<TextView>(R.id.tv_dir_confirm).setOnClickListener {
                    // A blank name only shows a hint toast, and the dialog stays open for another
                    // try.
                    if(dirNameEditText.text.isNullOrBlank()){
                        showToast(R.string.str_hint_storage_new_dir_name)
                    }else{
                        dialog.dismiss()
                        // The trimmed name is created inside the current folder. On success the
                        // listing reloads and a CloudStorageChangeEvent carrying dirId is posted.
                        storageModel.createDir(dirNameEditText.text.toString().trim() , dirId , LiveDataListener(this, object : LiveDataListenerCallback<Any?>{
                            override fun onSuccess(data: Any?) {
                                srl_storage.isRefreshing = true
                                onRefresh()
                                EventBus.getDefault().post(CloudStorageChangeEvent(dirId))
                            }

                            override fun onFail(info: ErrorMsg?) {
                                info ?: return
                                showToast(info.msg)
                            }
                        }))
                    }
                }
                dialog.show()
            }
        }
    }

    /**
     * Clearing the search box makes the watcher show the cached list again. The current folder is
     * then requested fresh through queryAction.
     */
    override fun onRefresh() {
        et_storage_search.setText("")
        et_storage_search.clearFocus()
        storageModel.getDir(Collections.singletonMap("parent_id", dirId), queryAction)
    }
}

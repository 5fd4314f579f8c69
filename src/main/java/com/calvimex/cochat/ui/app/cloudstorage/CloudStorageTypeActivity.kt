/*
 * Shows the cloud storage entry screen: on creation it requests the root listing (parent_id "0")
 * through CloudStorageModel and picks two folders from the result by exact name match into
 * noticeDir and companyDir. For each folder found it shows the used and available size. Click
 * handlers for the notice, company and trash bin entries are attached only after a successful,
 * non-empty listing. onClick opens a folder through ResourcesFlusher.cloudStorageIntent, passing
 * false for the notice folder and true for the company folder, or opens the trash bin with
 * directory id "0".
 */
package com.calvimex.cochat.ui.app.cloudstorage

import android.content.Intent
import android.os.Bundle
import com.calvimex.cochat.util.ResourcesFlusher
import android.view.View

import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.utils.PathUtil
import com.calvimex.cochat.base.CBaseActivity
import com.calvimex.cochat.bean.CloudDirBean
import com.calvimex.cochat.bean.CloudStorageBean
import com.calvimex.cochat.model.CloudStorageModel
import com.smartcloud.cochat.R
import kotlinx.android.synthetic.main.activity_cloud_storage_type.*

import java.util.Collections

class CloudStorageTypeActivity : CBaseActivity(), View.OnClickListener {
    /**
     * Null until the listing arrives, or when no folder matches; onClick checks this before
     * opening.
     */
    var noticeDir: CloudDirBean? = null
    var companyDir: CloudDirBean? = null
    override fun initView(savedInstanceState: Bundle?) {
        val params = Collections.singletonMap("parent_id", "0")
        val listener = LiveDataListener<CloudStorageBean>(this, object : LiveDataListenerCallback<Any?> {
            override fun onSuccess(result: Any?) {
                val mResult = result as CloudStorageBean?
                if (null != mResult && !mResult.folders.isEmpty()) {
                    // Folder names are compared with fixed strings exactly; the first match wins
                    // and any later duplicates are ignored.
                    noticeDir = mResult.folders.firstOrNull { e -> e.folderName == "\u516c\u544a\u6587\u4ef6" }
                    companyDir = mResult.folders.firstOrNull { e -> e.folderName == "\u4f01\u4e1a\u6587\u4ef6" }
                    if (null != noticeDir) {
                        // Both sizes are force-unwrapped, so a matched folder must carry usedSize
                        // and availableSize; the text reads formatted used size, a slash, then
                        // formatted available size.
                        tv_storage_size_notice.text = (PathUtil.getFormatSize(noticeDir!!.usedSize!!.toDouble()) +
                                "/" + PathUtil.getFormatSize(noticeDir!!.availableSize!!.toDouble()))
                        tv_storage_size_notice!!.visibility = View.VISIBLE
                    }
                    if (null != companyDir) {
                        tv_storage_size_company.text = (PathUtil.getFormatSize(companyDir!!.usedSize!!.toDouble()) +
                                "/" + PathUtil.getFormatSize(companyDir!!.availableSize!!.toDouble()))
                        tv_storage_size_company!!.visibility = View.VISIBLE
                    }
                    // Clicks are wired only here, so after a failed or empty listing the three
                    // entries do not respond.
                    setViewsOnclickListener(this@CloudStorageTypeActivity, tv_storage_notice,
                        tv_storage_company, tv_storage_trashbin)
                }
            }

            override fun onFail(error: ErrorMsg?) {
                if (null != error) {
                    showToast(error.msg)
                }
            }
        })
        // storageModel is created lazily on this first access, even though it is declared after
        // this method.
        storageModel.getDir(params, listener)
    }

    private val storageModel: CloudStorageModel by lazy {
        registerViewModel(CloudStorageModel::class.java) as CloudStorageModel
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cloud_storage_type
    }

    override fun onClick(v: View) {
        when (v) {
            tv_search -> {
            }
            tv_storage_notice -> {
                if (null != noticeDir) {
                    val intent = ResourcesFlusher.cloudStorageIntent(this,
                        noticeDir!!.id.toString(),
                        noticeDir!!.folderName, false
                    )
                    startActivity(intent)
                }
            }
            tv_storage_company -> {
                if (null != companyDir) {
                    val intent = ResourcesFlusher.cloudStorageIntent(this,
                        companyDir!!.id.toString(),
                        companyDir!!.folderName, true)
                    startActivity(intent)
                }
            }
            tv_storage_trashbin -> {
                val intent = Intent(this, CloudStorageTrashBinActivity::class.java)
                intent.putExtra("storage_dir_id", "0")
                startActivity(intent)
            }
        }
    }
}

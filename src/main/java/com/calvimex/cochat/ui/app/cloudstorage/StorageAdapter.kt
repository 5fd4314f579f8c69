/*
 * Binds a RecyclerView list of cloud storage entries, where each CloudStorageShowBean carries a
 * type (2 for a folder, 1 for a file) and a matching data object. For every row, bindData reads
 * the name, creator, size and creation time from the data. It looks up the creator's name through
 * ContactManager and picks a folder icon or a file-type icon based on the name. A type header
 * appears when a row's type differs from the row above, so entries are grouped only if the list is
 * sorted by type. editable and onMoreActionListener are read at bind time to show and wire the
 * more button.
 */
package com.calvimex.cochat.ui.app.cloudstorage

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.calvimex.appbase.adapter.BaseRvViewHolder
import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.appbase.utils.FileTypeUtils
import com.calvimex.appbase.utils.PathUtil
import com.calvimex.appbase.utils.TimeUtils
import com.calvimex.cochat.bean.CloudDirBean
import com.calvimex.cochat.bean.CloudFileBean
import com.calvimex.cochat.bean.CloudStorageShowBean
import com.calvimex.cochat.db.manager.ContactManager
import com.smartcloud.cochat.R

class StorageAdapter(context: Context) : SimpleRvAdapter<CloudStorageShowBean>(context) {
    var onMoreActionListener: OnMoreActionListener? = null
    var editable = true
    /**
     * Any type other than 1 or 2 gets an empty header label.
     */
    private fun getStorageTypeName(type: Int): String {
        return when (type) {
            1 -> context.getString(R.string.str_file)
            2 -> context.getString(R.string.str_dir)
            else -> ""
        }
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(getRootView(viewGroup, R.layout.item_storage))
    }

    inner class ViewHolder(view: View) : BaseRvViewHolder<CloudStorageShowBean>(view) {
        /**
         * These four fields are overwritten on every bind and only carry values from the data
         * object to the views.
         */
        var time: String = ""
        var fileName: String = ""
        var author: Long = 0L
        var fileSize: Double = 0.0
        private val storageTypeHeader: View
        private val storageTypeName: TextView
        private val storageName: TextView
        private val storageIcon: ImageView
        private val storageAuthor: TextView
        private val storageSize: TextView
        private val storageTime: TextView
        private val moreAction: ImageView

        override fun bindData(bean: CloudStorageShowBean, position: Int) {
            val type = bean.type
            if (type == 2) {
                val data = bean.data as CloudDirBean
                val id = data.id.toString()
                fileName = data.folderName
                val createBy = data.createBy
                // A missing creator becomes 0, which later leaves the author text empty instead of
                // querying contacts.
                author = createBy?.toLong() ?: 0L
                fileSize = data.usedSize?.toDouble() ?: 0.0
                // A missing createTime falls back to 1, and the time is formatted as
                // year/month/day.
                time = TimeUtils.getTimeWithTimeMillis(data.createTime?.toLong() ?: 1L, "yyyy/MM/dd")
            } else if (bean.type == 1) {
                val data = bean.data as CloudFileBean
                val id = data.id.toString()
                fileName = data.fileName
                val createBy = data.createBy
                author = createBy?.toLong() ?: 0L
                fileSize = data.fileSize?.toDouble() ?: 0.0
                time = TimeUtils.getTimeWithTimeMillis(data.createTime?.toLong() ?: 1L, "yyyy/MM/dd")
            } else {
                fileName = ""
                author = 0L
                fileSize = 0.0
                time = ""
            }
            storageName.text = fileName
            if (author != 0L) {
                val user = ContactManager.getContact(author)
                storageAuthor.text = user?.name ?: ""
            } else {
                storageAuthor.text = ""
            }
            storageSize.text = PathUtil.getFormatSize(fileSize)
            storageTime.text = time
            if (editable) {
                moreAction.visibility = View.VISIBLE
            } else {
                moreAction.visibility = View.GONE
            }
            // Example: types [2, 2, 1] show headers at positions 0 and 2 only; position 0 always
            // shows one because it has no row above.
            if (position > 0) {
                val beanUp = mData[position - 1]
                if (type != beanUp.type) {
                    storageTypeHeader.visibility = View.VISIBLE
                    storageTypeName.text = getStorageTypeName(type)
                } else {
                    storageTypeHeader.visibility = View.GONE
                }
            } else {
                storageTypeHeader.visibility = View.VISIBLE
                storageTypeName.text = getStorageTypeName(type)
            }
            if (type == 2) {
                ImageLoaderUtil.getInstance()
                    .loadImageNormal(context, storageIcon, R.mipmap.chat_file_dir)
            } else {
                ImageLoaderUtil.getInstance().loadImageNormal(
                    context, storageIcon,
                    FileTypeUtils.getFileTypeIconWith(fileName)
                )
            }
            if (onMoreActionListener != null) {
                // The click passes the bean and position captured at this bind.
                moreAction.setOnClickListener {
                    onMoreActionListener!!.onMoreAction(bean, position)
                }
            }
        }

        /**
         * Views are looked up once per holder, so bindData only sets their content.
         */
        init {
            storageTypeHeader = findView<View>(R.id.view_storage_type)
            storageTypeName = findView<View>(R.id.tv_storage_type) as TextView
            storageName = findView<View>(R.id.tv_storage_name) as TextView
            storageIcon = findView<View>(R.id.iv_storage_dir) as ImageView
            storageAuthor = findView<View>(R.id.tv_storage_author) as TextView
            storageSize = findView<View>(R.id.tv_storage_size) as TextView
            storageTime = findView<View>(R.id.tv_storage_time) as TextView
            moreAction = findView<View>(R.id.iv_storage_more) as ImageView
        }
    }

    /**
     * Implemented by the screen using the adapter to handle each row's more button.
     */
    interface OnMoreActionListener {
        fun onMoreAction(data: CloudStorageShowBean, position: Int)
    }
}

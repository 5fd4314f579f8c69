/*
 * Shows and edits a list of expense detail rows, each bound to one BaoXiaoListBean, and writes
 * every edit to amount, reason, category and date straight back into that bean. Each row also
 * holds a horizontal attachment list. Typing an amount shows its uppercase form and asks
 * OnItemChangedListener to recompute the total. The attachment add button asks the same listener
 * to upload an image for the row's position. An amount of -1.0 and a time of -1L mean "no value",
 * and baoxiaoTypeList must be filled before binding for category names and the category picker to
 * work.
 */
package com.calvimex.cochat.ui.app.approve.baoxiao

import android.content.Context
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.calvimex.appbase.adapter.BaseRvViewHolder
import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.callback.CommonCallback
import com.calvimex.appbase.utils.TimeUtils
import com.calvimex.cochat.bean.UploadAttachmentBean
import com.calvimex.cochat.bean.approve.BaoXiaoListBean
import com.calvimex.cochat.bean.approve.BaoxiaoDetailTypeBean
import com.calvimex.cochat.network.upload.UploadHelper
import com.calvimex.cochat.ui.app.approve.ApproveAttachmentAdapter
import com.calvimex.cochat.ui.app.notice.OnDataRemovedListener
import com.calvimex.cochat.ui.dialog.bean.CommonPickerBean
import com.smartcloud.cochat.R

import java.math.BigDecimal
import java.util.Calendar
import java.util.Date

/**
 * Row data lives in the inherited mData, and maximun_detail caps how many rows the add button may
 * create.
 */
class ApproveBaoXiaoAdapter(context: Context) :
        SimpleRvAdapter<BaoXiaoListBean>(context) {

    /**
     * 事件监听
     */
    var onItemChangedListener: OnItemChangedListener? = null

    /**
     * 报销明细添加最大数目
     */
    var maximun_detail = 10
    /**
     * 类型
     */
    var baoxiaoTypeList = listOf<BaoxiaoDetailTypeBean>()

    /**
     * Every row uses the same layout, so viewType is ignored.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val rootView = getRootView(parent, R.layout.item_approve_baoxiao)
        return ViewHolder(rootView)
    }

    /**
     * The four clickable views in a row share this holder's onClick. The attachment adapter is
     * created once per holder and reused on each bind.
     */
    inner class ViewHolder(itemView: View) :
            BaseRvViewHolder<BaoXiaoListBean>(itemView), View.OnClickListener {

        /**
         * 费用说明
         */
        val baoxiaoTitle: TextView = findView(R.id.tv_baoxiao_title)

        /**
         * 费用金额
         */
        val baoxiaoAmount: EditText = findView(R.id.baoxiao_desc_amount_et)
        /**
         * 费用金额大写
         */
        val baoxiaoAmountCHN = findView<TextView>(R.id.tv_baoxiao_desc_amount)

        /**
         * 费用时间
         */
        val baoxiaoTime = findView<TextView>(R.id.tv_baoxiao_desc_time)

        /**
         * 费用类别
         */
        val baoxiaoType = findView<TextView>(R.id.tv_baoxiao_desc_type)

        /**
         * 费用事由
         */
        val baoxiaoReason = findView<TextView>(R.id.et_baoxiao_desc_reason)

        /**
         * 新增报销明细
         */
        val baoxiaoAdd = findView<View>(R.id.view_baoxiao_add)

        /**
         * 删除报销明细
         */
        val baoxiaoDelete = findView<TextView>(R.id.tv_baoxiao_delete)

        /**
         * 费用选择
         */
        val baoxiaoSelectType = findView<View>(R.id.view_baoxiao_desc_type)

        /**
         * 时间选择
         */
        val baoxiaoSelectTime = findView<View>(R.id.view_baoxiao_desc_time)

        /**
         * 报销明细附件
         */
        val baoxiaoAttachment = findView<RecyclerView>(R.id.rv_baoxiao_detail_attachment)
        /**
         * 附件适配器
         */
        val baoxiaoAttachmentAdapter = ApproveAttachmentAdapter(context).apply {
            // Passes the row's adapterPosition, not a position inside the attachment list, so the
            // listener can attach the upload result to the right expense row.
            addOnclickListener = object : View.OnClickListener {
                override fun onClick(v: View?) {
                    onItemChangedListener?.uploadImage(adapterPosition)
                }
            }
            // 删除附件时删除文件
            onDataRemovedListener = object : OnDataRemovedListener<UploadAttachmentBean> {
                // Removing an attachment from the list also deletes its uploaded file by ossId,
                // and the null callback means the outcome is not observed.
                override fun onDataRemoved(data: UploadAttachmentBean, position: Int) {
                    data as UploadAttachmentBean
                    UploadHelper.SingletonHolder.INSTANCE.deleteFile(data.ossId, null)
                }
            }
        }

        override fun bindData(data: BaoXiaoListBean, position: Int) {
            // 条目不进行回收复用
            setIsRecyclable(false)

            // 设置监听器
            baoxiaoAdd.setOnClickListener(this)
            baoxiaoDelete.setOnClickListener(this)
            baoxiaoSelectType.setOnClickListener(this)
            baoxiaoSelectTime.setOnClickListener(this)

            // 附件列表
            baoxiaoAttachment.run {
                // The layout manager and adapter are reassigned on every bind, and the attachment
                // strip scrolls sideways.
                layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
                adapter = baoxiaoAttachmentAdapter
            }

            // The first row has no number and no delete button, so at least one row always stays.
            // Later rows are numbered from their position, for example position 2 is titled with "
            // 3 ".
            if (position == 0) {
                baoxiaoTitle.setText(R.string.approve_baoxiao_desc)
                baoxiaoDelete.visibility = View.GONE
            } else {
                baoxiaoTitle.text = context.getString(R.string.approve_baoxiao_desc) +
                        " ${position + 1} "
                baoxiaoDelete.visibility = View.VISIBLE
            }
            // 只有在最后一个数据显示新增按钮
            baoxiaoAdd.visibility = if (itemCount == position + 1) View.VISIBLE else View.GONE

            // 费用金额
            baoxiaoAmount.run {
                // A stored -1.0 leaves the field blank. BigDecimal.toPlainString avoids exponent
                // form, so 1.0E7 is shown as "10000000" rather than "1.0E7".
                data.amount?.let {
                    if (data.amount != -1.0) {
                        BigDecimal.valueOf(it).toPlainString().run {
                            setText(this)
                            baoxiaoAmountCHN.setText(ResourcesFlusher.digitUppercase(this))
                        }
                    }
                }
                // The watcher is added after the initial setText above, so filling the field from
                // the bean does not write back or trigger a total update.
                addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        if (s.isNullOrEmpty()) {
                            data.amount = -1.0
                            baoxiaoAmountCHN.setText("")
                        } else {
                            // Text that does not parse, such as ".", stores -1.0 so the row counts
                            // as empty. Something like "12.5" stores 12.5.
                            try {
                                data.amount = s.toString().toDouble()
                                baoxiaoAmountCHN.setText(ResourcesFlusher.digitUppercase(s.toString()))
                            } catch (e: Exception) {
                                data.amount = -1.0
                                baoxiaoAmountCHN.setText(ResourcesFlusher.digitUppercase(""))
                            }
                        }
                        // Runs on every edit, including clearing the field, so the total always
                        // follows the current amounts.
                        onItemChangedListener?.updateTotalAmount()
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                })
            }

            // 费用事由
            baoxiaoReason.run {
                // A null or empty note is shown as an empty string.
                data.note.run {
                    if (isNullOrEmpty()) "" else data.note
                }.run {
                    setText(this)
                }
                // Every change is copied into data.note at once, with no separate save step.
                addTextChangedListener(object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        s?.let {
                            data.note = s.toString()
                        }
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    }

                })
            }

            // 设置费用类别
            val typePosition = baoxiaoTypeList.indexOfFirst { it.id == data.id }
            // data.id holds the chosen category id, which is set in the picker callback below. If
            // the id has no match, the category text is left unchanged.
            if (typePosition != -1)
                baoxiaoType.text = baoxiaoTypeList[typePosition].name

            // 设置时间
            data.time?.let {
                // Dates are stored as epoch milliseconds and shown as yyyy/MM/dd, and -1L means no
                // date has been picked.
                if (it != -1L) {
                    baoxiaoTime.text = TimeUtils.getTimeWithTimeMillis(data.time!!, "yyyy/MM/dd")
                }
            }

            // 设置附件
            if (data.attachements.isNotEmpty()) {
                baoxiaoAttachmentAdapter.run {
                    mData = data.attachements
                }
                baoxiaoAttachmentAdapter.notifyDataSetChanged()
            }

        }

        /**
         * Clicks are routed by view id, and adapterPosition is read when the click happens so it
         * matches the row's current place.
         */
        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.view_baoxiao_add -> {
                    // 新增数据项
                    if (itemCount < maximun_detail) {
                        mData.add(BaoXiaoListBean())
                        // A full refresh is needed so the old last row hides its add button and
                        // the new last row shows it.
                        notifyDataSetChanged()
                    } else {
                        Toast.makeText(context, "明细最多添加${maximun_detail}条", Toast.LENGTH_SHORT).show()
                    }
                }
                // Removal goes through the base adapter's removeData at this row's current
                // position.
                R.id.tv_baoxiao_delete -> {
                    // 删除数据项
                    removeData(adapterPosition)
                }
                // If no categories are loaded, the click does nothing and no picker opens.
                R.id.view_baoxiao_desc_type -> {
                    // 判断空
                    if (baoxiaoTypeList.isEmpty())
                        return
                    // 费用类别
                    ResourcesFlusher.createPickerView(context, baoxiaoTypeList.map {
                        CommonPickerBean(it.id, it.name)
                    }, object : CommonCallback<Any> {
                        // The picked id is stored into the row bean's id and the name is shown at
                        // once.
                        override fun onNext(data: Any) {
                            data as CommonPickerBean
                            (mData[adapterPosition] as BaoXiaoListBean).id = data.id
                            baoxiaoType.setText(data.name)
                        }

                    }).show()
                }
                // The flags enable only year, month and day in the picker, so no time of day is
                // chosen.
                R.id.view_baoxiao_desc_time -> {
                    // 选择时间
                    ResourcesFlusher.createTimePickerBuilder(context, booleanArrayOf(true, true, true, false, false, false), object : CommonCallback<Any> {
                        // Stores the picked date as epoch milliseconds, the same form bindData
                        // formats.
                        override fun onNext(data: Any) {
                            data as Date
                            (mData[adapterPosition] as BaoXiaoListBean).time = data.time
                            baoxiaoTime.text = TimeUtils.getTimeWithTimeMillis(data.time, "yyyy/MM/dd")
                        }
                    }).run {
                        // If the row already has a date, the picker opens on it. Otherwise it uses
                        // its default date.
                        mData[adapterPosition].time.let {
                            if (it != null && it != -1L) {
                                mPickerOptions.date = Calendar.getInstance().apply {
                                    timeInMillis = (mData[adapterPosition].time!!)
                                }
                            }
                        }
                        mPickerOptions.isCenterLabel = false
                        build().show()
                    }

                }
            }
        }
    }

    /**
     * 事件监听
     */
    interface OnItemChangedListener {
        /**
         * 更新合计金额
         */
        fun updateTotalAmount()

        /**
         * 上传图片
         */
        fun uploadImage(position: Int)
    }
}

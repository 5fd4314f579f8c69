/*
 * Shows an editable list of activity budget lines, each row bound to one HuoDongJingFeiListBean in
 * the adapter's data. Typing writes straight into the row's bean through Watcher, so the list
 * itself holds the edited values. The add button, shown only on the last row, appends an empty
 * bean and rebinds everything; the delete button, hidden on the first row, removes that row's
 * bean.
 */
package com.calvimex.cochat.ui.app.approve.huodongjingfei

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView

import com.calvimex.appbase.adapter.BaseRvViewHolder
import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.cochat.bean.approve.HuoDongJingFeiListBean
import com.smartcloud.cochat.R

/**
 * 审批-活动经费明细Adapter: one editable budget line (name, expense) per row; the last row adds a
 * line, every row but the first can be deleted.
 */
class ApproveHuoDongJingFeiAdapter(context: Context) : SimpleRvAdapter<HuoDongJingFeiListBean>(context) {

    /**
     * Every row uses the same layout; viewType is not used.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(getRootView(parent, R.layout.item_approve_huodongjingfei))
    }

    inner class ViewHolder(view: View) : BaseRvViewHolder<HuoDongJingFeiListBean>(view), View.OnClickListener {
        val title = findView<TextView>(R.id.tv_huodongjingfei_title)
        val add = findView<View>(R.id.view_huodongjingfei_add)
        val delete = findView<TextView>(R.id.tv_huodongjingfei_delete)
        val name = findView<EditText>(R.id.huodongjingfei_desc_name_et)
        val amount = findView<EditText>(R.id.huodongjingfei_desc_amount_et)

        override fun bindData(model: HuoDongJingFeiListBean, position: Int) {
            // The watchers below write into this row's model, so the holder is not reused for
            // another position.
            setIsRecyclable(false)
            add.setOnClickListener(this)
            delete.setOnClickListener(this)
            if (position == 0) {
                title.setText(R.string.approve_huodongjingfei_desc)
                delete.visibility = View.GONE
            } else {
                // Rows after the first are numbered from 1: position 2 is titled with the label
                // followed by " 3 ".
                title.text = "${context.getString(R.string.approve_huodongjingfei_desc)} ${position + 1} "
                delete.visibility = View.VISIBLE
            }
            // Only the last row shows add; after an append, the rebind moves it to the new last
            // row.
            add.visibility = if (itemCount == position + 1) View.VISIBLE else View.GONE
            name.setText(model.name ?: "")
            // The text is set before this watcher is added, so loading the bean's value does not
            // fire this watcher.
            name.addTextChangedListener(Watcher { model.name = it })
            amount.setText(model.amount ?: "")
            amount.addTextChangedListener(Watcher { model.amount = it })
        }

        override fun onClick(v: View?) {
            when (v?.id) {
                R.id.view_huodongjingfei_add -> {
                    // Adds an empty line, then rebinds all rows so titles, add and delete buttons
                    // follow the new count.
                    mData.add(HuoDongJingFeiListBean())
                    notifyDataSetChanged()
                }
                // Deletes the row at its current adapter position; the first row never shows this
                // button.
                R.id.tv_huodongjingfei_delete -> removeData(adapterPosition)
            }
        }
    }

    /** Hands each edited text to the row's model. */
    class Watcher(private val onText: (String) -> Unit) : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // A null text is ignored and leaves the bean unchanged.
            if (s != null) onText(s.toString())
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }
}

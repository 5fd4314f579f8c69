/*
 * Shows CaiGouListBean rows in read-only text views and numbers each row from 1 by its position.
 * Values are shown as stored in the bean. The amount is also passed through
 * ResourcesFlusher.digitUppercase, and an empty note is replaced by a fixed string.
 */
package com.calvimex.cochat.ui.app.approve.caigou

import android.content.Context
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.calvimex.appbase.adapter.BaseRvViewHolder
import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.cochat.bean.approve.CaiGouListBean
import com.smartcloud.cochat.R

class ApproveCaiGouDetailAdapter(context: Context) : SimpleRvAdapter<CaiGouListBean>(context) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val rootView = getRootView(parent, R.layout.item_approve_caigou_detail)
        return ViewHolder(rootView)
    }

    inner class ViewHolder(itemView: View) : BaseRvViewHolder<Any>(itemView) {
        val caigouTitle = findView<TextView>(R.id.tv_caigou_detail_title)
        val caigouTitleOrder = findView<TextView>(R.id.tv_caigou_detail_order)
        val caigouName = findView<TextView>(R.id.tv_caigou_detail_name)
        val caigouDesc = findView<TextView>(R.id.tv_caigou_detail_desc)
        val caigouNumber = findView<TextView>(R.id.tv_caigou_detail_number)
        val caigouAmount = findView<TextView>(R.id.tv_caigou_detail_amount)
        val caigouNote = findView<TextView>(R.id.tv_caigou_detail_note)
        override fun bindData(data: Any?, position: Int) {
            val model = data as CaiGouListBean
            // Marks this holder as not reusable for other positions, as the editable adapter does.
            setIsRecyclable(false)
            // Positions are zero-based, so position 0 is labelled "1".
            caigouTitleOrder.text = (position + 1).toString()
            caigouTitle.text = context.getString(R.string.approve_caigou_desc) + " " + (position + 1)
            caigouName.text = model.name
            caigouDesc.text = model.desc
            caigouNumber.text = model.number.toString()
            // The amount is converted with Double.toString, so 12.5 gives "12.5". A fixed suffix
            // follows, then the digitUppercase text of that same string in parentheses.
            caigouAmount.text = model.amount.toString() + "\u5143" + " (" + ResourcesFlusher.digitUppercase(model.amount.toString()) + ")"
            val note = model.note;
            // A null or empty note is replaced by a fixed placeholder string.
            caigouNote.text = if (note.isNullOrEmpty()) "\u65e0" else model.note
        }
    }
}

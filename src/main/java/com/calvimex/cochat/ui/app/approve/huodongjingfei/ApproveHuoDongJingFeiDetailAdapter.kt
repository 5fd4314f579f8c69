/*
 * Shows each activity-funds item as a numbered detail row, inflated from
 * item_approve_huodongjingfei_detail. The order badge and the title suffix both come from the row
 * position, not from the bean. A blank name or amount is replaced by a placeholder. The bottom
 * divider is drawn under the last row only.
 */
package com.calvimex.cochat.ui.app.approve.huodongjingfei

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.calvimex.appbase.adapter.BaseRvViewHolder
import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.cochat.bean.approve.HuoDongJingFeiListBean
import com.smartcloud.cochat.R

class ApproveHuoDongJingFeiDetailAdapter (context: Context) : SimpleRvAdapter<HuoDongJingFeiListBean>(context){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = getRootView(parent, R.layout.item_approve_huodongjingfei_detail)
        return ViewHolder(view)
    }

    inner class ViewHolder(itemView: View) : BaseRvViewHolder<Any>(itemView){
        val huodongTitle: TextView = findView(R.id.tv_huodongjingfei_detail_title)
        val huodongTitleOrder: TextView = findView(R.id.tv_huodongjingfei_detail_order)
        val huodongName: TextView = findView(R.id.tv_huodongjingfei_detail_name)
        val huodongAmount: TextView = findView(R.id.tv_huodongjingfei_detail_amount)
        val lineBottom: View = findView(R.id.view_huodongjingfei_line_bottom)

        override fun bindData(data: Any?, position: Int) {
            val viewBean = data as HuoDongJingFeiListBean
            // Positions are zero-based, so the first row shows 1, and its title is the description
            // string followed by " 1".
            huodongTitleOrder.text = (position + 1).toString()
            huodongTitle.text = context.getString(R.string.approve_huodongjingfei_desc) +" " +(position + 1)
            // isNullOrEmpty treats null and "" the same, so either one shows the placeholder text
            // instead of an empty cell.
            huodongName.text = if(viewBean.name.isNullOrEmpty()) "无" else viewBean.name
            huodongAmount.text = if(viewBean.amount.isNullOrEmpty()) "无" else viewBean.amount
            // Both branches set visibility because holders are recycled. Without the else branch,
            // a holder that was once the last row would keep its divider when reused higher up the
            // list.
            if (position == itemCount - 1){
                lineBottom.visibility = View.VISIBLE
            }else {
                lineBottom.visibility = View.GONE
            }
        }
    }
}

/*
 * Lists approval types as rows that show each type's name and an icon picked from its numeric
 * itemType. Every row uses the item_approve_apps layout and the inner ViewHolder, which finds its
 * two views once and rebinds them for each item.
 */
package com.calvimex.cochat.ui.app.approve

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.calvimex.appbase.adapter.BaseRvViewHolder
import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.cochat.bean.approve.ApproveTypeBean
import com.smartcloud.cochat.R

class ApproveAdapter(context: Context) :SimpleRvAdapter<ApproveTypeBean>(context) {

    inner class ViewHolder(itemView: View) : BaseRvViewHolder<Any>(itemView) {
        /**
         * Views are found once per holder, when it is constructed, and reused on every rebind.
         */
        val approve_app_name_tv: TextView = findView(R.id.approve_app_name_tv) as TextView
        val approve_app_logo_iv: ImageView = findView(R.id.approve_app_logo_iv) as ImageView



        override fun bindData(item: Any, position: Int) {
            // Smart cast: an item that is not an ApproveTypeBean throws ClassCastException here.
            item as ApproveTypeBean
            approve_app_name_tv.text = item.name
            // 1 : leave, 2 : reimburse 3 : excursion 4 : overtime 5 : stamp 6 : car, 7：caigou 8：waichu 9：huodongjingfei 10：budaka 11:feiyong
            val id = when(item.itemType){
                1L ->{
                    R.mipmap.ic_approve_qingjia
                }
                2L ->{
                    R.mipmap.ic_approve_baoxiao
                }
                3L ->{
                    R.mipmap.ic_approve_chucai
                }
                4L ->{
                    R.mipmap.ic_approve_jiaban
                }
                5L ->{
                    R.mipmap.ic_approve_yongzhang
                }
                6L ->{
                    R.mipmap.ic_approve_yongche
                }
                7L ->{
                    R.mipmap.ic_approve_caigou
                }
                8L ->{
                    R.mipmap.ic_approve_waichu
                }
                9L ->{
                    R.mipmap.ic_approve_huodongjingfei
                }
                10L ->{
                    R.mipmap.ic_approve_budaka
                }
                11L ->{
                    R.mipmap.ic_approve_feiyong
                }
                else -> -1
            }
            // -1 marks a type with no icon; such a row clears the image view so that a
            // recycled holder shows no icon left by another row.
            if(id != -1){
                approve_app_logo_iv.setImageResource(id)
            } else {
                approve_app_logo_iv.setImageDrawable(null)
            }
        }

    }
    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // The viewType is ignored, since every approval type shares one row layout.
        return ViewHolder(getRootView(viewGroup,R.layout.item_approve_apps))
    }
}

/*
 * Lists chat records. Each row is a BaseChatRow inflated from one shared layout. The row's content
 * is set in onBindViewHolder after the base binding runs. Rows of type ChatRowRecordText also
 * receive the current search keyword before their message.
 */
package com.calvimex.cochat.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import com.calvimex.appbase.adapter.BaseRvViewHolder
import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.chatbase.bean.ChatInfoObj
import com.calvimex.chatbase.view.BaseChatRow
import com.calvimex.cochat.ui.view.chat_record.ChatRowRecordText
import com.smartcloud.cochat.R

/**
 * 聊天记录适配器。
 */
class ChatRecordAdapter(context: Context) : SimpleRvAdapter<ChatInfoObj>(context) {

  /**
   * Handed to text rows at bind time, so a change takes effect only when rows are bound again.
   */
  var keyword: String = ""

  override fun getItemViewType(position: Int): Int {
    // messageType is reported as the view type, although onCreateViewHolder inflates one layout
    // for every type.
    return mData[position].messageType
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    super.onBindViewHolder(holder, position)
    // The root view of chat_record_text must be a BaseChatRow, or this cast throws.
    val itemView = holder.itemView as BaseChatRow
    val chatInfoObj = mData[position]
    if (itemView is ChatRowRecordText) {
      // The keyword is given to the row before its message data.
      itemView.setKeyword(keyword)
    }
    itemView.setChatInfoObj(chatInfoObj)
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val view: View = getRootView(parent, R.layout.chat_record_text)
    return RvViewHolder(view)
  }

  class RvViewHolder(view: View) : BaseRvViewHolder<Any>(view) {

    override fun bindData(data: Any?, position: Int) {
      // Only checks the type, throwing ClassCastException for anything else. The row is filled in
      // onBindViewHolder.
      data as ChatInfoObj
    }
  }
}

/*
 * Routes a long press on a chat message to a ChatFragment handler chosen by message type: text,
 * file-like messages (images, videos, files), location, or a shared common handler for the
 * remaining listed types. Types that are not listed, such as 13, 14 or 200, get no action.
 */
package com.calvimex.cochat.ui.chat

import android.view.View
import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.chatbase.bean.ChatInfoObj

/**
 * 聊天消息长按处理
 */
class AdapterLongClickListener<T>(private val chatFragment: ChatFragment): SimpleRvAdapter.OnItemLongClickListener<ChatInfoObj> {

    /**
     * Each handler gets the pressed view, the message and its adapter position.
     */
    override fun onLongClick(view: View, t: ChatInfoObj, i: Int) {
        val chatInfoObj = t as ChatInfoObj
        when (chatInfoObj.messageType) {
            1, 2 -> chatFragment.dealTextMsg(view, chatInfoObj, i)
            3, 4, 7, 8 -> chatFragment.dealFileMsg(view, chatInfoObj, i)
            17, 18 -> chatFragment.dealFileMsg(view, chatInfoObj, i)
            5, 6 -> chatFragment.dealLocationMsg(view, chatInfoObj, i)

            9, 10, 11, 12 -> chatFragment.dealCommonMsg(view, chatInfoObj, i)
            15, 16, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34 -> chatFragment.dealCommonMsg(view, chatInfoObj, i)

            101, 102 -> chatFragment.dealCommonMsg(view, chatInfoObj, i)
            201 -> chatFragment.dealCommonMsg(view, chatInfoObj, i)
            202 -> chatFragment.dealCommonMsg(view, chatInfoObj, i)
        }
    }
}

package com.calvimex.cochat.ui.chat

import com.calvimex.appbase.callback.CommonCallback2
import com.calvimex.chatbase.bean.ChatInfoObj
import com.calvimex.cochat.adapter.ChatAdapter
import com.calvimex.cochat.util.ResourcesFlusher
import kotlinx.android.synthetic.main.fragment_chat.*

/**
 * Avatar taps in the chat list. A tap opens the sender's user info (senders with no member id,
 * such as apps, open nothing); a long press, which only received messages get, puts "@name " at
 * the cursor of the input in a group chat.
 */
class AdapterAvatarClickListener(private val adapter: ChatAdapter, private val fragment: ChatFragment) : CommonCallback2<ChatInfoObj, Boolean> {

    override fun onNext(chatInfoObj: ChatInfoObj, isLongClick: Boolean) {
        if (isLongClick) {
            val name = chatInfoObj.nickName
            if (fragment.chatType == 2 && !name.isNullOrEmpty()) {
                val input = fragment.chat_room_content_et
                input.text!!.insert(Math.max(input.selectionStart, 0), "@$name ")
            }
        } else {
            val memberId = chatInfoObj.memberId
            if (memberId != null && memberId > 0) {
                fragment.startActivity(ResourcesFlusher.userInfoIntent(adapter.context, memberId))
            }
        }
    }
}

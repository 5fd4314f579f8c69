package com.calvimex.cochat.ui.chat

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import kotlinx.android.synthetic.main.fragment_chat.*

/**
 * Watches the chat input: while it holds text the send button takes the place of the "more"
 * button, and the time of the last change is kept in the fragment.
 */
class MsgChangedTextWatcher(private val fragment: ChatFragment) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        fragment.lastInputTime = System.currentTimeMillis()
        val hasText = !s.isNullOrEmpty()
        fragment.chat_room_sent_msg_bt.visibility = if (hasText) View.VISIBLE else View.GONE
        fragment.chat_room_select_more_iv.visibility = if (hasText) View.GONE else View.VISIBLE
    }
}

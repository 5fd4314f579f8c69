package com.calvimex.cochat.ui.chat

import com.calvimex.appbase.view.SecurityEditText

/**
 * Hands each delete key press in the chat input to the fragment.
 */
class MsgDelKeyEventListener(private val fragment: ChatFragment) : SecurityEditText.OnDelKeyEventListener {

    override fun onDeleteClick() {
        fragment.setDeleteNotifyPersonListener()
    }
}

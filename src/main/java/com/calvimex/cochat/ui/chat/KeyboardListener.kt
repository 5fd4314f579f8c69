/*
 * Keeps the chat input bar in step with the soft keyboard. When the keyboard opens, the list
 * scrolls to the bottom, the multimedia and face panels close, and both toggle icons reset. When
 * it closes, either the send button or the more button shows, depending on whether the input has
 * text, and the face icon shows whether the expression panel is open. Each view is looked up again
 * from the fragment's view on every call, and requireView throws if the fragment has no view.
 */
package com.calvimex.cochat.ui.chat

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout

import com.calvimex.appbase.utils.KeyboardChangeListener
import com.calvimex.appbase.view.SecurityEditText
import com.calvimex.cochat.R
import com.smartcloud.cochat.R as AppR

class KeyboardListener(val fragment: ChatFragment):KeyboardChangeListener.KeyBoardListener {
    override fun onKeyboardChange(isShow: Boolean, keyboardHeight: Int) {
        if(isShow){
            fragment.scrollToBottom()
            // Opening the keyboard replaces any open panel.
            fragment.requireView().findViewById<RecyclerView>(R.id.chat_room_multimedia_rv).visibility = View.GONE
            fragment.dealFaceGone()
            fragment.requireView().findViewById<ImageView>(R.id.chat_room_send_voice_iv).setImageResource(AppR.mipmap.chat_room_voice)
            fragment.requireView().findViewById<ImageView>(R.id.chat_room_select_face_iv).setImageResource(AppR.mipmap.chat_room_expression)
        }else{
            // For example, input "hi" shows the send button and hides the more button, and empty
            // input does the reverse, so only one of the two is visible.
            if(fragment.requireView().findViewById<SecurityEditText>(R.id.chat_room_content_et).text.toString().isNotEmpty()){
                fragment.requireView().findViewById<Button>(R.id.chat_room_sent_msg_bt).visibility = View.VISIBLE
                fragment.requireView().findViewById<ImageView>(R.id.chat_room_select_more_iv).visibility = View.GONE
            }else{
                fragment.requireView().findViewById<Button>(R.id.chat_room_sent_msg_bt).visibility = View.GONE
                fragment.requireView().findViewById<ImageView>(R.id.chat_room_select_more_iv).visibility = View.VISIBLE
            }
            val msgContentExpressionLl = fragment.requireView().findViewById<LinearLayout>(R.id.msg_content_expression_ll)
            // While the expression panel is still open, the face icon offers a switch back to the
            // keyboard.
            if(msgContentExpressionLl.visibility == View.GONE){
                fragment.requireView().findViewById<ImageView>(R.id.chat_room_select_face_iv).setImageResource(AppR.mipmap.chat_room_expression)
            }else{
                fragment.requireView().findViewById<ImageView>(R.id.chat_room_select_face_iv).setImageResource(AppR.mipmap.chat_room_keyboard)
            }
        }
    }
}

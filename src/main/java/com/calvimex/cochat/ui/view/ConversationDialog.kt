/*
 * Shows a small dialog with three conversation actions: pin to top, do not disturb and delete.
 * Whichever row is tapped is passed to onMenuClickListener, and then the dialog closes.
 */
package com.calvimex.cochat.ui.view

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.TextView

import com.smartcloud.cochat.R

class ConversationDialog(context: Context) : Dialog(context), View.OnClickListener {
  /**
   * These label views are public, so code holding the dialog can change their text.
   */
  var deal_conversation_to_top_tv: TextView
  var deal_conversation_not_disturb_tv: TextView
  var deal_conversation_delete_tv: TextView
    var onMenuClickListener: OnMenuClickListener? = null
    /**
     * This is declared before the init block so it is already inflated when init runs, because
     * Kotlin runs initializers in source order.
     */
    val convertView: View = layoutInflater.inflate(R.layout.dialog_conversation, null)

    interface OnMenuClickListener {
        fun onMenuClick(menu: View?)
    }

    init {
        convertView.measure(0, 0)
        setContentView(convertView)

        deal_conversation_to_top_tv = convertView.findViewById(R.id.deal_conversation_to_top_tv)
        deal_conversation_not_disturb_tv = convertView.findViewById(R.id.deal_conversation_not_disturb_tv)
        deal_conversation_delete_tv = convertView.findViewById(R.id.deal_conversation_delete_tv)

        convertView.findViewById<View>(R.id.deal_conversation_to_top).setOnClickListener(this)
        convertView.findViewById<View>(R.id.deal_conversation_not_disturb).setOnClickListener(this)
        convertView.findViewById<View>(R.id.deal_conversation_delete).setOnClickListener(this)
    }

    /**
     * The listener gets the tapped row, not its label, and tells the actions apart by id. The
     * dialog closes even when no listener is set.
     */
    override fun onClick(v: View?) {
        onMenuClickListener?.onMenuClick(v)
        dismiss()
    }
}

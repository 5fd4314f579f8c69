package com.calvimex.cochat.ui.chat

import android.content.Intent
import com.calvimex.appbase.utils.PermissionUtil
import com.smartcloud.cochat.R

/**
 * Once storage may be read, lets the user pick any file; the choice comes back to the chat under
 * request code 16389.
 */
class ShowFileChooserCallback(private val fragment: ChatFragment) : PermissionUtil.PermissionListener {

    override fun onPermissionGranted(requestCode: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.type = "*/*"
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        fragment.startActivityForResult(Intent.createChooser(intent, fragment.getString(R.string.add_file)), 16389)
    }
}

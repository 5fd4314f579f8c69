package com.calvimex.cochat.ui.pop

import android.app.Activity
import android.app.Dialog
import android.support.design.widget.BottomSheetDialog
import android.view.LayoutInflater
import android.view.View
import com.smartcloud.cochat.R

/**
 * Bottom sheet that offers a picture from the camera or from the album (the attachment sheet's layout
 * with only those two rows and cancel). Picking one tells the listener and closes the sheet.
 */
class PicChooseBox(activity: Activity, private val listener: PicChooseBoxListener) : View.OnClickListener {

    interface PicChooseBoxListener {
        fun onPhotoAlbum()
        fun onTakePhoto()
    }

    var dialog: Dialog? = null

    init {
        val view = LayoutInflater.from(activity).inflate(R.layout.pop_attachment, null)
        view.findViewById<View>(R.id.btn_local_storage).visibility = View.GONE
        view.findViewById<View>(R.id.btn_cloud_storage).visibility = View.GONE
        for (id in intArrayOf(R.id.btn_photo, R.id.btn_album, R.id.btn_cancel)) {
            view.findViewById<View>(id).setOnClickListener(this)
        }
        dialog = BottomSheetDialog(activity, 0).apply { setContentView(view) }
    }

    override fun onClick(v: View) {
        dialog?.dismiss()
        when (v.id) {
            R.id.btn_photo -> listener.onTakePhoto()
            R.id.btn_album -> listener.onPhotoAlbum()
        }
    }
}

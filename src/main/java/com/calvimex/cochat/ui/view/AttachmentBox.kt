/*
 * Shows a bottom-sheet menu of attachment sources (take a photo, photo album, local storage, cloud
 * storage) and reports the chosen one to a listener. The secondary constructor inflates the
 * layout, routes every button, including cancel, to this object's onClick, and builds the dialog.
 * Callers may narrow the choices with buttonsVisible and then call show. Each choice calls the
 * listener first and then dismisses the sheet, while cancel only dismisses it.
 */
package com.calvimex.cochat.ui.view

import android.app.Activity
import android.support.design.widget.BottomSheetDialog
import android.view.LayoutInflater
import android.view.View
import android.widget.Button

import com.smartcloud.cochat.R

/**
 * The no-argument primary constructor leaves every field null, so show, hide and buttonsVisible
 * quietly do nothing on such an instance.
 */
class AttachmentBox() : View.OnClickListener {
    var listener: AttachmentBoxListener? = null
    var context: Activity? = null
    var dialog: BottomSheetDialog? = null

    var btn_photo: Button? = null
    var btn_album: Button? = null
    var btn_storage_local: Button? = null
    var btn_storage_cloud: Button? = null

    interface AttachmentBoxListener {
        fun onTakePhoto()
        fun onPhotoAlbum()
        fun onCloudStorage()
        fun onLocalStorage()
    }

    constructor(context: Activity, listener: AttachmentBoxListener) : this() {
        this.context = context
        this.listener = listener

        val view = LayoutInflater.from(context).inflate(R.layout.pop_attachment, null)
       btn_photo=view.findViewById(R.id.btn_photo) as Button?
       btn_album=view.findViewById(R.id.btn_album) as Button?
       btn_storage_local= view.findViewById(R.id.btn_local_storage) as Button?
       btn_storage_cloud=view.findViewById(R.id.btn_cloud_storage) as Button?

        btn_photo?.setOnClickListener(this)
        btn_album?.setOnClickListener(this)
        btn_storage_local?.setOnClickListener(this)
        btn_storage_cloud?.setOnClickListener(this)
        view.findViewById<View>(R.id.btn_cancel).setOnClickListener(this)
        dialog = BottomSheetDialog(context, 0)
        dialog?.setContentView(view)

    }

    /**
     * Hidden buttons are set to GONE rather than INVISIBLE, so they take no space and the
     * remaining buttons close up in the sheet.
     */
    fun buttonsVisible(photo: Boolean, album: Boolean, cloudStorage: Boolean, localStorage: Boolean) {
        btn_photo?.setVisibility(if (photo) View.VISIBLE else View.GONE)
        btn_album?.setVisibility(if (album) View.VISIBLE else View.GONE)
        btn_storage_cloud?.setVisibility(if (cloudStorage) View.VISIBLE else View.GONE)
        btn_storage_local?.setVisibility(if (localStorage) View.VISIBLE else View.GONE)
    }

    fun hide() {
        dialog?.dismiss()
    }

    /**
     * A null view or an id not listed here falls into the empty else branch and leaves the sheet
     * open.
     */
    override fun onClick(v: View?) {
        when (v?.getId()) {
            R.id.btn_photo -> {
                listener?.onTakePhoto()
                hide()
            }
            R.id.btn_album -> {
                listener?.onPhotoAlbum()
                hide()
            }
            R.id.btn_cloud_storage -> {
                listener?.onCloudStorage()
                hide()
            }
            R.id.btn_local_storage -> {
                listener?.onLocalStorage()
                hide()
            }
            R.id.btn_cancel -> hide()
            else -> {
            }
        }
    }

    fun show() {
        dialog?.show()
    }
}

/*
 * Logs the user out from the settings screen. A tap on the logout label sends message 1 to the
 * progress dialog and asks ChatManager to log out of the chat service. On success it clears the
 * local member, opens the login screen, posts a LogoutEvent on the default EventBus and finishes.
 * On error it sends message 2 and shows a network error toast, and the user stays on this screen.
 */
package com.calvimex.cochat.ui.main.mine

import android.os.Bundle
import com.calvimex.cochat.util.ResourcesFlusher
import android.view.View
import android.widget.TextView

import com.calvimex.appbase.view.ProgressDialogHandler
import com.calvimex.cochat.base.CBaseActivity
import com.calvimex.cochat.base.chat.ChatManager
import com.calvimex.cochat.base.event.LogoutEvent
import com.calvimex.cochat.db.manager.MemberManager
import com.hyphenate.EMCallBack
import com.smartcloud.cochat.R

import org.greenrobot.eventbus.EventBus

/**
 * 类的功能描述 :  设置界面
 */

class SettingActivity : CBaseActivity() {

    private lateinit var progressDialog: ProgressDialogHandler

    override fun getLayoutId() = R.layout.activity_setting

    override fun initView(savedInstanceState: Bundle?) {
        // The dialog text is the localized exit string with 中 appended in code, not a separate
        // resource.
        progressDialog = ProgressDialogHandler(this, "${getString(R.string.str_exit)}中", null, false)

        findViewById<TextView>(R.id.view_logout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                progressDialog.sendEmptyMessage(1)
                ChatManager.SingletonHolder.INSTANCE.logout(object : EMCallBack {
                    override fun onSuccess() {
                        progressDialog.sendEmptyMessage(2)
                        // The stored member is cleared only after the chat logout succeeds, so a
                        // failed call keeps it.
                        MemberManager.logout()
                        startActivity(ResourcesFlusher.loginIntent(this@SettingActivity))
                        EventBus.getDefault().post(LogoutEvent())
                        finish()
                    }

                    // Progress reports are ignored, so the dialog text stays the same throughout
                    // the logout.
                    override fun onProgress(progress: Int, status: String?) {
                    }

                    override fun onError(code: Int, error: String?) {
                        progressDialog.sendEmptyMessage(2)
                        showToast(R.string.err_network)
                    }
                })
            }
        })
    }


}

/*
 * Phone-and-password login screen. A tap on the login button checks the input locally, then passes
 * the credentials and loginAction to the user model. On success it opens the main screen and
 * closes. On failure it either opens the company switch screen in login mode, when the stored
 * "user_config" entry is non-empty, or shows the error and logs the member out. The progress
 * handler gets message 1 before the request and message 2 in both callbacks.
 */
package com.calvimex.cochat.ui.login

import android.content.Intent
import android.os.Build
import android.os.Bundle
import com.calvimex.cochat.util.ResourcesFlusher
import android.text.InputType
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast

import com.calvimex.appbase.IApplication
import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.utils.IPreferences
import com.calvimex.appbase.view.ProgressDialogHandler
import com.calvimex.cochat.base.CBaseActivity
import com.calvimex.cochat.db.entity.Member
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.model.UserModel
import com.calvimex.cochat.util.ToastUtil
import com.smartcloud.cochat.R

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : CBaseActivity(), View.OnClickListener {
    private val userModel by lazy { registerViewModel(UserModel::class.java) }
    private lateinit var loginAction: LiveDataListener<Member>
    private lateinit var progressDialog: ProgressDialogHandler

    override fun getLayoutId(): Int = R.layout.activity_login


    override fun initView(savedInstanceState: Bundle?) {
        // The callbacks read progressDialog, which is assigned a few lines below. This works
        // because a login request, and so any callback, can only start from onClick after initView
        // has returned.
        loginAction = LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
            override fun onFail(msg: ErrorMsg?) {
                progressDialog.sendEmptyMessage(2)
                // A non-empty "user_config" entry sends the user to pick a company, with
                // "_mode_login" set so that screen sends the switch even for the company already
                // current. This activity is not finished on this path.
                if (IPreferences.getInstance(this@LoginActivity).getStringData("user_config").isNotEmpty()) {
                    startActivity(Intent(this@LoginActivity, SwitchCompanyActivity::class.java).apply {
                        putExtra("_mode_login", true)
                    })
                    showToast(R.string.error_login_company_not_response)
                } else {
                    msg?.let { showToast(it.msg); }
                    MemberManager.logout()
                }
            }

            override fun onSuccess(data: Any?) {
                val member: Member? = data as Member?
                progressDialog.sendEmptyMessage(2)
                startActivity(ResourcesFlusher.mainIntent(this@LoginActivity))
                finish()
            }
        })

        progressDialog = ProgressDialogHandler(this, getString(R.string.str_hint_loading), null, false)
        setViewsOnclickListener(this,
                btn_login, tv_register, tv_password_reset, btn_password_visibility)
        // Status bar translucency is requested above API 19. Short-edge cutout layout is requested
        // from API 28, the level that added layoutInDisplayCutoutMode.
        if (Build.VERSION.SDK_INT > 19) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

        if (android.os.Build.VERSION.SDK_INT >= 28) {
            val lp = window.attributes
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }

    // 登录输入错误时的居中提示
    private fun showLoginToast(tips: String) {
        // Cancelling the shared toast first makes a quick second error replace the first message
        // instead of queuing behind it. The application context keeps the toast from being tied to
        // this activity.
        ToastUtil.mToast?.cancel()
        ToastUtil.mToast = Toast(IApplication.getInstance())
        val toastView = View.inflate(IApplication.getInstance(), R.layout.toast_login, null)
        toastView.findViewById<TextView>(R.id.tv_toast_content).text = tips
        ToastUtil.mToast!!.view = toastView
        ToastUtil.mToast!!.duration = Toast.LENGTH_SHORT
        ToastUtil.mToast!!.setGravity(Gravity.CENTER, 0, 0)
        ToastUtil.mToast!!.show()
    }

    private var passwordVisible: Boolean = false
    override fun onClick(v: View) {
        if(v == btn_login) {
            var valid: Boolean = false
            var valid2: Boolean = false
            // The username must start with "1" and have at least 11 characters, and only then is
            // the password checked for at least 6 characters. For example, "13800000000" with
            // "abc" shows only the password tip, while "1380000" shows the phone tip and skips the
            // password check.
            if (et_username.text.toString().startsWith("1")) {
                if (et_username.text.toString().length >= 11) {
                    valid = true
                    if (et_password.text.length >= 6) {
                        valid2 = true
                    } else {
                        val tips = IApplication.getInstance().getString(R.string.err_null_pass)
                        showLoginToast(tips)
                        et_password.requestFocus()
                    }
                }
            }


            if (!valid) {
                val tips = IApplication.getInstance().getString(R.string.err_null_phone)
                showLoginToast(tips)
                et_username.requestFocus()
            }

            // The request runs only when both checks pass, so each click shows at most one tip.
            if (valid && valid2) {
                progressDialog.sendEmptyMessage(1)
                userModel.login(
                        et_username.text.toString(),
                        et_password.text.toString(),
                        loginAction)
            }
        } else if(v == btn_password_visibility) {
            passwordVisible = !passwordVisible
            // Both states combine TYPE_CLASS_TEXT with the variation.
            et_password.inputType = if (passwordVisible) InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD or InputType.TYPE_CLASS_TEXT else InputType.TYPE_TEXT_VARIATION_PASSWORD or InputType.TYPE_CLASS_TEXT
            // Puts the cursor back at the end so typing continues after the last character.
            et_password.setSelection(et_password.text.length)
            btn_password_visibility.setImageResource(if (passwordVisible) R.mipmap.ic_eye_on else R.mipmap.ic_eye_off)
        } else if(v == tv_register) {
            var intent = Intent(this, VerifyActivity::class.java)
            startActivity(intent)
        } else if(v == tv_password_reset) {
            var intent = Intent(this, VerifyActivity::class.java)
           // Registration and reset open the same verification screen; only the "mode_reset" extra
           // set to true marks a reset.
           intent.putExtra("mode_reset", true)
            startActivity(intent)
        }
    }
}

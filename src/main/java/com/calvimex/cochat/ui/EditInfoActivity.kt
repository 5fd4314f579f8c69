package com.calvimex.cochat.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.RadioGroup
import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.view.ProgressDialogHandler
import com.calvimex.cochat.base.CBaseActivity
import com.calvimex.cochat.bean.UserInfoBean
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.model.UserModel
import com.smartcloud.cochat.R

/**
 * Edits one value: the user's name (8193), sex (8194) or email (8195), which it saves on the server
 * and in the stored member itself, or a group's name (0x3001) or notice (0x3002), which it hands back
 * to the caller as "req_data". "req_update_data" says which, "req_current_data" holds the value now
 * (sex as an Int, 0 male), and "allow_null" whether it may be left empty. Ends with RESULT_OK.
 */
class EditInfoActivity : CBaseActivity() {

    private val userModel by lazy { registerViewModel(UserModel::class.java) }
    private val progressDialog by lazy { ProgressDialogHandler(this, getString(R.string.str_hint_loading), null, false) }
    private var updateData = 0

    override fun getLayoutId(): Int = R.layout.activity_edit_info

    override fun initView(savedInstanceState: Bundle?) {
        updateData = intent.getIntExtra("req_update_data", 0)
        val current = intent.extras?.get("req_current_data")
        setHeaderTitle(when (updateData) {
            8193 -> R.string.str_name
            8194 -> R.string.str_sex
            8195 -> R.string.str_email
            0x3001 -> R.string.chat_str_group_name
            else -> R.string.chat_str_group_notice
        })
        val editText = findViewById<EditText>(R.id.et_edit_info)
        val sexGroup = findViewById<RadioGroup>(R.id.rg_edit_info_sex)
        if (updateData == 8194) {
            editText.visibility = View.GONE
            sexGroup.visibility = View.VISIBLE
            sexGroup.check(if (current == 1) R.id.rb_edit_info_female else R.id.rb_edit_info_male)
        } else {
            editText.setText(current as? String ?: "")
            editText.setSelection(editText.text.length)
        }
        findViewById<View>(R.id.btn_edit_info_save).setOnClickListener {
            val value = if (updateData == 8194) {
                if (sexGroup.checkedRadioButtonId == R.id.rb_edit_info_female) "1" else "0"
            } else {
                editText.text.toString().trim()
            }
            save(value)
        }
    }

    private fun save(value: String) {
        if (value.isEmpty() && !intent.getBooleanExtra("allow_null", false)) {
            showToast(R.string.str_hint_edit_info_empty)
            return
        }
        val key = when (updateData) {
            8193 -> "name"
            8194 -> "sex"
            8195 -> "email"
            else -> {
                setResult(Activity.RESULT_OK, Intent().putExtra("req_data", value))
                finish()
                return
            }
        }
        hideSoftKeyboard()
        progressDialog.sendEmptyMessage(1)
        userModel.updateUserInfo2(mapOf(key to value), LiveDataListener(this, object : LiveDataListenerCallback<UserInfoBean?> {
            override fun onSuccess(data: UserInfoBean?) {
                progressDialog.sendEmptyMessage(2)
                data?.let {
                    // The reply carries no chat password; the member keeps the one of the login.
                    it.easemobPassword = MemberManager.currentConfig?.easeMobPassword
                    MemberManager.saveMember(it)
                }
                setResult(Activity.RESULT_OK)
                finish()
            }

            override fun onFail(errMsg: ErrorMsg?) {
                progressDialog.sendEmptyMessage(2)
                errMsg?.let { showToast(it.msg) }
            }
        }))
    }
}

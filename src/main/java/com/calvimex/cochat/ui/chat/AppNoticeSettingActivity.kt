/*
 * Settings screen for one app's message conversation, chosen by the "easeMobAccount" extra.
 * prepareOnCreate loads the matching AppData through AppManager and finishes when the extra is
 * missing or no record is found. initView reads that record to show the logo, the name and two
 * switches. It also adds an enter button that opens a screen chosen by appType. Both switches
 * report to onCheckedChanged, which writes the new flag into appData and saves it at once.
 */
package com.calvimex.cochat.ui.chat

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Switch
import android.widget.TextView
import com.calvimex.appbase.imageloader.ImageLoadBuilder
import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.cochat.R.id
import com.calvimex.cochat.base.CBaseActivity
import com.calvimex.cochat.db.entity.AppData
import com.calvimex.cochat.db.manager.AppManager
import com.calvimex.cochat.model.ChatGroupModel
import com.calvimex.cochat.ui.app.approve.ApproveMainActivity
import com.calvimex.cochat.ui.app.attendance.AttendanceActivity
import com.calvimex.cochat.ui.app.cloudstorage.CloudStorageTypeActivity
import com.calvimex.cochat.ui.app.notice.NoticeActivity
import com.smartcloud.cochat.R

/**
 * 应用通知设置界面
 */
class AppNoticeSettingActivity : CBaseActivity(), CompoundButton.OnCheckedChangeListener {

    private val mViewModel by lazy { registerViewModel(ChatGroupModel::class.java) }

    /**
     * Set only in prepareOnCreate. Reading it before that throws
     * UninitializedPropertyAccessException, so initView depends on that order.
     */
    lateinit var appData: AppData

    lateinit var easemobId: String

    override fun initView(savedInstanceState: Bundle?) {
        val instance = ImageLoaderUtil.getInstance()
        val builder = ImageLoadBuilder()
        builder.context = this
        builder.imgView = findViewById<ImageView>(id.avatar_img)
        // The message logo wins when present, and appLogo is the fallback when appMessageLogo is
        // null or empty.
        val loadObj = appData.appMessageLogo.let {
            if (it.isNullOrEmpty()) {
                appData.appLogo
            } else {
                appData.appMessageLogo
            }
        }
        builder.loadObj = loadObj
        instance.loadCorners(builder)

        findViewById<TextView>(id.tv_name).text = appData.appName
        // 置顶
        findViewById<Switch>(id.switch_app_top).isChecked = appData.isTop
        // The switch means do not disturb, so it is the inverse of canDisturb: canDisturb false
        // shows as checked.
        findViewById<Switch>(id.switch_app_disturb).isChecked = !appData.canDisturb

        // Listeners are attached only after the initial isChecked values are set, so filling the
        // screen triggers no onCheckedChanged call and no database write.
        findViewById<Switch>(id.switch_app_top).setOnCheckedChangeListener(this)
        findViewById<Switch>(id.switch_app_disturb).setOnCheckedChangeListener(this)

        // For appType 0 no listener is set, and the enter row keeps whatever visibility the layout
        // gives it.
        if (appData.appType != 0) {
            findViewById<LinearLayout>(id.btn_app_enter).visibility = View.VISIBLE
            findViewById<LinearLayout>(id.btn_app_enter).setOnClickListener {
                // Types 1 to 4 each open their own screen. Any other value shows the
                // str_hint_update_app toast.
                when (appData.appType) {
                    1 -> {
                        startActivity(Intent(this@AppNoticeSettingActivity, CloudStorageTypeActivity::class.java))
                    }
                    2 -> {
                        startActivity(Intent(this@AppNoticeSettingActivity, NoticeActivity::class.java))
                    }
                    3 -> {
                        startActivity(Intent(this@AppNoticeSettingActivity, ApproveMainActivity::class.java))
                    }
                    4 -> {
                        startActivity(Intent(this@AppNoticeSettingActivity, AttendanceActivity::class.java))
                    }
                    0 -> {
                    }
                    else -> {
                        showToast(R.string.str_hint_update_app)
                    }
                }
            }
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        when (buttonView) {
            // The switch is matched by comparing the clicked view with the one findViewById
            // returns for each id.
            findViewById<Switch>(id.switch_app_top) -> {// 置顶
                appData.isTop = isChecked
                // Each toggle saves the whole appData record right away.
                AppManager.update(appData)
            }
            findViewById<Switch>(id.switch_app_disturb) -> {// 消息免打扰
                // This is inverted back on save: checking do not disturb stores canDisturb as
                // false.
                appData.canDisturb = !isChecked
                AppManager.update(appData)
            }
        }
    }

    override fun prepareOnCreate() {
        if (intent.hasExtra("easeMobAccount")) {
            easemobId = intent.getStringExtra("easeMobAccount")
            if (easemobId.isEmpty()) {
                finish()
            }
            // A null result means no app is stored for this account. The screen then finishes and
            // returns, leaving appData unset.
            val appData = AppManager.getAppData(easemobId)
            if (appData == null) {
                finish()
                return
            }
            this.appData = appData
        } else {
            finish()
            return
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_chat_app_setting
    }
}

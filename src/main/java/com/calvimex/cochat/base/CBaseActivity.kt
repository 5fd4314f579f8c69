/*
 * Shared base for the app's activities. On create it wires the header back button, caches the
 * screen size into ScreenInfo once and asks for dark status-bar icons. On resume it records itself
 * as the application's top activity and, together with on pause, reports to MobclickAgent. It also
 * offers header title setters, EventBus registration that tolerates repeated calls, bulk
 * click-listener setup and Context extensions that forward to ResourcesFlusher to build intents.
 */
package com.calvimex.cochat.base

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.TextView

import com.calvimex.appbase.BaseActivity
import com.calvimex.appbase.IApplication
import com.calvimex.appbase.utils.ScreenInfo
import com.calvimex.cochat.bean.attendance.AttendanceClockBean
import com.calvimex.cochat.util.ResourcesFlusher
import com.smartcloud.cochat.R
import com.umeng.analytics.MobclickAgent

import org.greenrobot.eventbus.EventBus

/**
 * desc:Activity基类,用来抽象一些常用方法
 */

abstract class CBaseActivity :BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The lookup of header_back_iv only succeeds if a layout is already in place when
        // super.onCreate returns; otherwise no back handler is attached.
        initBackButton()

        // Measured only while either cached dimension is zero, so the first activity created fills
        // ScreenInfo and later ones reuse it.
        if(ScreenInfo.screenHeight == 0 || ScreenInfo.screenWidth ==0){
            val dm = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(dm)
            ScreenInfo.screenWidth = dm.widthPixels
            ScreenInfo.screenHeight = dm.heightPixels
        }

        //一开始
        setDarkStatusIcon(true)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    override fun onResume() {
        super.onResume()
        // Updated on every resume, so topActivity points at the activity that most recently came
        // to the foreground.
        IApplication.application.topActivity = this
        MobclickAgent.onResume(this)
    }

    /**
     * Subclasses return false to veto the header back button; keyboard hiding, finish and
     * afterFinishAction are then all skipped.
     */
    open fun onHeaderBack() : Boolean{
        return true
    }

    open fun initBackButton() {
        val button = findViewById<View>(R.id.header_back_iv)
        if (button != null) {
            button.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    if (onHeaderBack()) {
                        hideSoftKeyboard()
                        finish()
                        // Runs after finish() has only been requested; the activity is still alive
                        // at this point.
                        afterFinishAction()
                    }
                }
            })
        }
    }

    open fun afterFinishAction() {

    }

    /**
     * 标题初始化
     */
    fun setHeaderTitle(title: String) {
        // Does nothing when the current layout has no header title view.
        val titleView = findViewById<View>(R.id.header_title_text_tv) as TextView?
        if (titleView != null) {
            titleView.text = title
        }
    }

    /**
     * 标题初始化
     */
    fun setHeaderTitle(resid: Int) {
        setHeaderTitle(getString(resid))
    }


    /**
     * eventBus注册
     */
    fun registerEventBus(activity: Activity) {
        // The isRegistered check makes repeated calls harmless, since EventBus rejects registering
        // the same subscriber twice.
        if (!EventBus.getDefault().isRegistered(activity)) {
            EventBus.getDefault().register(activity)
        }
    }

    /**
     * eventBus反注册
     */
    fun unregisterEventBus(activity: Activity) {
        if (EventBus.getDefault().isRegistered(activity)) {
            EventBus.getDefault().unregister(activity)
        }
    }

    fun setViewsOnclickListener(listener: View.OnClickListener,vararg views:View){
        views.forEach {
            it.setOnClickListener(listener)
        }
    }

    fun setDarkStatusIcon(bDark: Boolean) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            val decorView = window.decorView
            val vis = decorView.systemUiVisibility
            // Setting SYSTEM_UI_FLAG_LIGHT_STATUS_BAR gives dark icons; clearing it with and-inv
            // keeps every other visibility flag. Below API 23 nothing changes.
            decorView.systemUiVisibility = if (bDark) {
                vis or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                vis and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
            }
        }
    }

    // The intent helpers of ResourcesFlusher, for screens that call them unqualified.
    fun Context.mainIntent(): Intent = ResourcesFlusher.mainIntent(this)
    fun Context.loginIntent(): Intent = ResourcesFlusher.loginIntent(this)
    fun Context.chatIntent(easemobId: String?, chatType: Int): Intent = ResourcesFlusher.chatIntent(this, easemobId, chatType)
    fun Context.selectMemberIntent(notNull: LongArray?, includeGroup: Boolean): Intent =
        ResourcesFlusher.selectMemberIntent(this, notNull, includeGroup)
    fun Context.budakaIntent(action: Int, data: AttendanceClockBean?): Intent = ResourcesFlusher.budakaIntent(this, action, data)
    fun Context.outApproveIntent(data: AttendanceClockBean?): Intent = ResourcesFlusher.outApproveIntent(this, data)
    fun Context.budakaDetailIntent(id: Long, approveMode: Boolean, ccMode: Boolean): Intent =
        ResourcesFlusher.budakaDetailIntent(this, id, approveMode, ccMode)
    fun Context.otDetailIntent(id: Long, approveMode: Boolean, ccMode: Boolean): Intent =
        ResourcesFlusher.otDetailIntent(this, id, approveMode, ccMode)
    fun Context.outDetailIntent(id: Long, approveMode: Boolean, ccMode: Boolean): Intent =
        ResourcesFlusher.outDetailIntent(this, id, approveMode, ccMode)
}

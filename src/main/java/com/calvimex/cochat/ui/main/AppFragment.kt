/*
 * Shows the user's apps in a four-column grid and opens a page for each tapped app according to
 * its appType. The first load and each swipe-refresh run appModel.getApps with the same listener.
 * On success, that listener saves the list through AppManager, posts a RefreshConversationEvent
 * and replaces the adapter's data. On failure, it stops the spinner, shows the error and, if
 * nothing is displayed, fills the grid from offline rows. adapter and queryAction are lateinit and
 * must be assigned before getApps is first called.
 */
package com.calvimex.cochat.ui.main

import android.content.Intent
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.view.View

import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.cochat.adapter.AppAdapter
import com.calvimex.cochat.base.CBaseFragment
import com.calvimex.cochat.base.event.RefreshConversationEvent
import com.calvimex.cochat.bean.AppBean
import com.calvimex.cochat.db.manager.AppManager
import com.calvimex.cochat.model.AppModel
import com.calvimex.cochat.ui.app.approve.ApproveMainActivity
import com.calvimex.cochat.ui.app.attendance.AttendanceActivity
import com.calvimex.cochat.ui.app.cloudstorage.CloudStorageTypeActivity
import com.calvimex.cochat.ui.app.notice.NoticeActivity
import com.smartcloud.cochat.R
import kotlinx.android.synthetic.main.fragment_app.*
import org.greenrobot.eventbus.EventBus

class AppFragment : CBaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Lazy, so the model is registered on first use, which is the getApps call at the end of
     * initView.
     */
    private val appModel: AppModel by lazy {
        registerViewModel(AppModel::class.java)
    }

    private lateinit var adapter: AppAdapter

    /**
     * The same listener serves the first load and every refresh, so both paths share one set of
     * callbacks.
     */
    private lateinit var queryAction: LiveDataListener<List<AppBean>>

    override fun initView() {
        srl_app.setOnRefreshListener(this)

        adapter = AppAdapter(context)
        adapter.onItemClickListener = object : SimpleRvAdapter.OnItemClickListener<Any?> {
            override fun onClick(view: View?, item: Any?, position: Int) {
                // Items are expected to be AppBean, and the cast throws for any other type.
                val bean = item as AppBean
                when (bean.appType) {
                    0 -> {
                        // this app type opens no page
                    }

                    1 -> {
                        startActivity(Intent(context, CloudStorageTypeActivity::class.java))
                    }

                    2 -> {
                        startActivity(Intent(context, NoticeActivity::class.java))
                    }

                    3 -> {
                        startActivity(Intent(context, ApproveMainActivity::class.java))
                    }

                    4 -> {
                        startActivity(Intent(context, AttendanceActivity::class.java))
                    }

                    else -> {
                        // Any appType outside 0 to 4, for example 7 or -1, gets this toast instead
                        // of a page.
                        showToast(getString(R.string.str_hint_update_app))
                    }
                }
            }
        }

        queryAction = LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
            override fun onFail(msg: ErrorMsg?) {
                // The spinner stops before the null check on msg, so it stops even when no error
                // message arrives.
                srl_app.isRefreshing = false
                msg?.let {
                    showToast(it.msg)
                }

                //网络加载失败，优先从数据库加载
                if (adapter.mData == null || adapter.mData.isEmpty()) {
                    val cacheData = AppManager.getOfflineAppData()
                    if (cacheData.isNotEmpty()) {
                        // Each stored row is copied field by field into an AppBean, in the
                        // constructor's argument order.
                        adapter.replaceAllData(cacheData.map { po ->
                            AppBean(po.id, po.appId, po.appName, po.appUrl,
                                    po.appMessageLogo, po.appLogo, po.appType, po.linkType, po.appImAccount, po.isCommonApp)
                        })
                    }
                }
            }

            override fun onSuccess(result: Any?) {
                // A null result stops the spinner but leaves both the cache and the grid as they
                // were.
                val data = result as List<AppBean>?
                srl_app.isRefreshing = false
                if (null != data) {
                    // Saving before posting means any subscriber that reads AppManager on the
                    // event finds the new list.
                    AppManager.saveAppData(data, true)
                    // the conversation list names app channels from the saved apps
                    EventBus.getDefault().post(RefreshConversationEvent())

                    adapter.replaceAllData(data)
                }
            }

        })

        //初始化Rv
        rv_app.layoutManager = GridLayoutManager(context, 4)
        rv_app.adapter = adapter

        // The first load runs when the view is built, which is the same call onRefresh makes.
        appModel.getApps(queryAction)
    }

    override fun onRefresh() {
        appModel.getApps(queryAction)
    }

    override fun getLayoutId() = R.layout.fragment_app

}

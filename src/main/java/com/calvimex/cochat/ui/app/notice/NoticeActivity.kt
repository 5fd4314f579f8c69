/*
 * Shows a pull-to-refresh list of notices loaded through NoticeModel, with a search bar that
 * narrows the list by title and a button that opens the publish screen. Every load reports into
 * the single queryAction listener, which stores the full result in notices and gives the adapter
 * only the notices whose titles contain the current filter. The search watcher re-filters that
 * stored list on each edit without reloading. When publishing returns OK, a short success dialog
 * is shown and the list reloads.
 */
package com.calvimex.cochat.ui.app.notice

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.LinearLayout

import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.view.DividerLine2
import com.calvimex.appbase.view.ProgressDialogHandler
import com.calvimex.cochat.base.CBaseActivity
import com.calvimex.cochat.bean.NoticeBean
import com.calvimex.cochat.model.NoticeModel
import com.smartcloud.cochat.R
import kotlinx.android.synthetic.main.activity_notice.*

import java.math.BigDecimal

class NoticeActivity : CBaseActivity(), SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    /**
     * Created on first access through registerViewModel; initView makes that first access when it
     * starts the initial load.
     */
    val noticeModel by lazy {
        registerViewModel(NoticeModel::class.java)
    }

    private lateinit var adapter: NoticeAdapter

    /**
     * Shared by every getNotice call (first load, refresh and after publishing), so all results go
     * through the same success and failure handling.
     */
    private lateinit var queryAction: LiveDataListener<List<NoticeBean>>

    /**
     * Non-cancelable loading dialog built on first use; the query callbacks only ever send it the
     * dismiss message.
     */
    private val progressDialogHandler by lazy {
        ProgressDialogHandler(this, getString(R.string.str_hint_loading),
                null, false)
    }

    /**
     * Last full result from the server; the adapter usually holds a filtered copy, so every search
     * starts again from this list.
     */
    var notices = mutableListOf<NoticeBean>()
    /**
     * Current trimmed search text; an empty string matches every title because contains("") is
     * true.
     */
    var filter = ""

    /**
     * Sets up the adapter, query callbacks, search watcher and click handlers before starting the
     * first load, because the callbacks use the views prepared here.
     */
    override fun initView(bundle: Bundle?) {
        adapter = NoticeAdapter(this)
        adapter.onItemClickListener = object : SimpleRvAdapter.OnItemClickListener<Any?> {
            override fun onClick(view: View?, data: Any?, position: Int) {
                // The adapter passes items as Any?, so the cast restores the bean, which the
                // detail screen receives under the intent_extra_notice key.
                val bean = data as NoticeBean?
                val intent = Intent(this@NoticeActivity, NoticeDetailActivity::class.java)
                intent.putExtra("intent_extra_notice", bean)
                startActivity(intent)
            }

        }

        queryAction = LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
            override fun onFail(msg: ErrorMsg?) {
                // Stops the refresh spinner whichever way the request ends.
                srl_notice.isRefreshing = false
                // 2 dismisses the loading dialog
                progressDialogHandler.sendEmptyMessage(2)
                msg?.let {
                    showToast(msg.msg)
                }
            }

            override fun onSuccess(data: Any?) {
                // Unchecked cast: the model is expected to deliver a list of NoticeBean.
                val datas = data as List<NoticeBean>?
                srl_notice.isRefreshing = false
                progressDialogHandler.sendEmptyMessage(2)
                // An empty or missing result clears the stored list, so old notices are not
                // searched later, and shows the no-data view.
                if (datas.isNullOrEmpty()) {
                    view_no_data.visibility = View.VISIBLE
                    notices.clear()
                } else {
                    view_no_data.visibility = View.GONE
                    notices = datas.toMutableList()
                }
                // Re-applying the filter keeps an active search after a reload; with filter
                // "meet", only notices whose title contains "meet" (case-sensitive) are shown.
                adapter.replaceAllData(notices.filter { it.title.contains(filter) }.toMutableList())
            }
        })

        et_notice_search.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
                // Trimmed so that leading or trailing spaces in the box do not block matches.
                filter = p0.toString().trim()
                // An empty filter shows the whole stored list.
                if (filter.isEmpty()) {
                    adapter.replaceAllData(notices)
                } else {
                    val filterAll = mutableListOf<NoticeBean>()
                    for (bean in notices) {
                        if (bean.title.contains(filter)) {
                            filterAll.add(bean)
                        }
                    }
                    adapter.replaceAllData(filterAll)
                }
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })

        btn_notice_publish.setOnClickListener(this)
        search_notice_iv.setOnClickListener(this)
        header_cancel_tv.setOnClickListener(this)
        srl_notice.setOnRefreshListener(this)
        rv_notice.layoutManager = LinearLayoutManager(this, LinearLayout.VERTICAL, false)
        rv_notice.addItemDecoration(DividerLine2().apply {
            paint.color = ContextCompat.getColor(this@NoticeActivity, R.color.bg_theme)
            // Divider height is 10dp converted to pixels and rounded up; at density 2.75 that is
            // 27.5, which becomes 28.
            size = BigDecimal((10f * resources.displayMetrics.density).toDouble())
                    .setScale(0, BigDecimal.ROUND_UP).toInt()
        })
        rv_notice.adapter = adapter

        // The spinner is set by hand because setRefreshing does not call onRefresh, so the load is
        // started directly on the next line.
        srl_notice.isRefreshing = true
        noticeModel.getNotice(queryAction)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 20502 is the request code used when opening the publish screen in onClick, so only a
        // successful publish triggers the reload.
        if (resultCode == Activity.RESULT_OK && requestCode == 20502) {
            // A separate dialog that shows the success text with a check icon and is dismissed
            // after 1500 ms.
            val progressDialogHandler = ProgressDialogHandler(this,
                    getString(R.string.str_publish_success), null, false)
            progressDialogHandler.icon = ContextCompat.getDrawable(this, R.mipmap.ic_check_circle)
            // 1 shows the dialog, 2 dismisses it
            progressDialogHandler.sendEmptyMessage(1)
            progressDialogHandler.sendEmptyMessageDelayed(2, 1500)
            noticeModel.getNotice(queryAction)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Back first closes the search bar when it is open, instead of leaving the screen.
     */
    override fun onBackPressed() {
        if (search_cl.visibility == View.VISIBLE) {
            switchToSearchState(false)
        } else {
            super.onBackPressed()
        }
    }

    override fun onClick(p0: View?) {
        // p0 is assumed non-null; only the three views registered in initView send clicks here.
        when (p0!!.id) {
            R.id.btn_notice_publish -> {
                startActivityForResult(Intent(this, NoticePublishActivity::class.java), 20502)
            }
            R.id.header_cancel_tv -> {
                switchToSearchState(false)
            }
            R.id.search_notice_iv -> {
                switchToSearchState(true)
            }
        }
    }

    override fun onRefresh() {
        // Clearing the search text makes the watcher reset filter, so the reloaded list appears
        // unfiltered.
        et_notice_search.setText("")
        noticeModel.getNotice(queryAction)
    }

    /**
     * Switches between the header and the search bar; leaving search clears the text, which
     * through the watcher brings back the full list.
     */
    fun switchToSearchState(state: Boolean) {
        if (state) {
            btn_notice_publish.visibility = View.GONE
            search_cl.visibility = View.VISIBLE
            header_ll.visibility = View.GONE
            et_notice_search.requestFocus()
            showOrHideSoftKeyboard()
            setTheme(R.style.SearchTheme)
        } else {
            btn_notice_publish.visibility = View.VISIBLE
            search_cl.visibility = View.GONE
            header_ll.visibility = View.VISIBLE
            setTheme(R.style.AppTheme)
            et_notice_search.setText("")
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_notice
    }
}

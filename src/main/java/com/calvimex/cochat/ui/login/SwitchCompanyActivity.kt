/*
 * Lists the user's companies and switches the logged-in member to a chosen one. initView builds
 * the list and subscribes to the user service's company query, whose result fills the adapter
 * through queryAction. A tapped item goes to the company model's switch request. On a non-null
 * member, updateAction opens the main screen, posts a SwitchCompanyEvent with the member's uid and
 * company id, and closes this screen. The "_mode_login" extra, set by the login screen after a
 * failed login, lets a tap go through even with no current member or on the current company.
 */
package com.calvimex.cochat.ui.login

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.LinearLayoutManager

import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.network.SimpleSubscriber
import com.calvimex.appbase.view.DividerLine
import com.calvimex.appbase.view.ProgressDialogHandler
import com.calvimex.cochat.adapter.CompanyAdapter
import com.calvimex.cochat.base.CBaseActivity
import com.calvimex.cochat.base.event.SwitchCompanyEvent
import com.calvimex.cochat.bean.CompanyBean
import com.calvimex.cochat.db.entity.Member
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.model.CompanyModel
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.SimpleFlatMapConverter
import com.smartcloud.cochat.R

import java.math.BigDecimal

import kotlinx.android.synthetic.main.activity_company_switch.*

import org.greenrobot.eventbus.EventBus

class SwitchCompanyActivity : CBaseActivity() {
    private lateinit var queryAction: LiveDataListener<List<CompanyBean>>
    private lateinit var updateAction: LiveDataListener<Member>

    private lateinit var adapter: CompanyAdapter
    private lateinit var progressDialog: ProgressDialogHandler

    private val companyModel by lazy {
        val model = ViewModelProviders.of(this).get(CompanyModel::class.java)
        // The cancel tag is the model's class name, set once when the lazy model is first read.
        model.setRequestCancelTag<CompanyModel>(CompanyModel::class.java.name)
        model
    }

    override fun getLayoutId(): Int = R.layout.activity_company_switch

    override fun initView(savedInstanceState: Bundle?) {
        adapter = CompanyAdapter(this)
        val line = DividerLine()
        line.paint.color = ContextCompat.getColor(rv_companies.context, R.color.color_dddddd)
        // dp 转 px，向上取整
        line.size = BigDecimal((rv_companies.context.resources.displayMetrics.density * 0.1f).toDouble())
                .setScale(0, BigDecimal.ROUND_UP).toInt()
        // At a density of 3.0 the line is 0.3, rounded up to 1 px, and the left margin is 45 px.
        // At 2.625 the margin is 39.375, rounded up to 40 px.
        line.horizontalMarginLeft = BigDecimal((rv_companies.context.resources.displayMetrics.density * 15f).toDouble())
                .setScale(0, BigDecimal.ROUND_UP).toInt()
        rv_companies.addItemDecoration(line)
        rv_companies.layoutManager = LinearLayoutManager(rv_companies.context)
        rv_companies.adapter = adapter

        queryAction = LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
            override fun onFail(msg: ErrorMsg?) {
                progressDialog.sendEmptyMessage(2)
                msg?.let {
                    // Empty failure messages are dropped, so a failed query can end with no toast.
                    if(it.msg.isNotEmpty())
                    showToast(it.msg);
                }
            }

            override fun onSuccess(data: Any?) {
                val list: List<CompanyBean>? = (data as List<CompanyBean>?)
                progressDialog.sendEmptyMessage(2)
                // A null list leaves the adapter's current rows in place.
                list?.let {
                    adapter.replaceAllData(list)
                }
            }
        })

        updateAction = LiveDataListener(this, object : LiveDataListenerCallback<Any?> {
            override fun onFail(msg: ErrorMsg?) {
                progressDialog.sendEmptyMessage(2)
                msg?.let { showToast(it.msg) }
            }

            override fun onSuccess(data: Any?) {
                val member: Member? = (data as Member?)
                progressDialog.sendEmptyMessage(2)
                // A null member still sends message 2 but leaves this screen open and posts no
                // event.
                member?.let {
                    startActivity(ResourcesFlusher.mainIntent(this@SwitchCompanyActivity))
                    EventBus.getDefault().post(SwitchCompanyEvent(member.uid, member.companyId))
                    finish()
                }
            }
        })

        adapter.setOnItemClickListener { _, item, _ ->
            val company = item as CompanyBean
            // Taps with no current member, or on the current company, do nothing unless
            // "_mode_login" is true. For example, a member whose companyId equals the tapped id
            // normally stays put, but in login mode the switch request is sent anyway.
            val currentMember = MemberManager.currentLoginMember

            // 重复点击忽略
            if(currentMember == null || currentMember.companyId == company.id) {
                // 登录失败后跳转回到选择公司界面的情况
                if(intent.getBooleanExtra("_mode_login", false)) {
                    progressDialog.sendEmptyMessage(1)
                    companyModel.switchUserCompany2(company, updateAction)
                }
                return@setOnItemClickListener
            }

            progressDialog.sendEmptyMessage(1)
            companyModel.switchUserCompany2(company, updateAction)
        }

        // The handler is created before the query is subscribed because queryAction's callbacks
        // send it message 2.
        progressDialog = ProgressDialogHandler(this, getString(R.string.str_hint_loading), null, false)
        progressDialog.sendEmptyMessage(1)
        companyModel.toSubscribe(RequestService.getUserService().getUserCompanies().flatMap(SimpleFlatMapConverter()), SimpleSubscriber(queryAction))
    }
}

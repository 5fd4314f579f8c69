/*
 * Shows one list tab of approvals, chosen by approveTabType, and keeps it current. initView builds
 * the adapter and one shared queryAction listener, then onRefresh sends the tab to
 * ApproveModel.getApproveList with that listener, which fills the adapter or shows the error. A
 * refresh runs when the tab is first shown, each time it is unhidden, on pull-to-refresh and when
 * a detail screen returns RESULT_OK. A tapped row opens the detail screen for its approveId, in a
 * mode taken from the tab. Subclasses change only approveTabType.
 */
package com.calvimex.cochat.ui.app.approve

import android.app.Activity
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.view.DividerLine2
import com.calvimex.cochat.base.CBaseFragment
import com.calvimex.cochat.bean.approve.ApproveStateBean
import com.calvimex.cochat.model.ApproveModel
import com.calvimex.cochat.util.ResourcesFlusher
import com.smartcloud.cochat.R
import kotlinx.android.synthetic.main.fragment_approve_list.*
import java.math.BigDecimal

/**
 * 待我审批: the approvals that reached me as an approver; a row opens in approve mode. The base of the
 * three list tabs of ApproveMainActivity, read from approve/stateList: the tab ("1" mine, "2" to
 * approve, "3" copied to me) is the same approveTabType that ApproveSearchActivity searches in; a row
 * opens its detail screen in that tab's mode.
 */
open class MyApproveFragment : CBaseFragment(), SwipeRefreshLayout.OnRefreshListener {

    /**
     * Open so each tab subclass supplies its own value; it is sent as the approveTabType request
     * field and also picks the row title and the detail mode.
     */
    open val approveTabType = "2"

    lateinit var approveAdapter: ApproveStateAdapter
    /**
     * Created once in initView and reused for every refresh, so all loads land in the same
     * callback.
     */
    lateinit var queryAction: LiveDataListener<MutableList<ApproveStateBean>>

    private val approveModel by lazy { registerViewModel(ApproveModel::class.java) }

    override fun getLayoutId(): Int = R.layout.fragment_approve_list

    override fun initView() {
        srl_approve_list.setOnRefreshListener(this)
        // context!! throws if this runs while the fragment is detached.
        approveAdapter = ApproveStateAdapter(context!!)
        // Others' approvals are titled with the applicant's name.
        approveAdapter.showName = approveTabType != "1"
        rv_approve_list.layoutManager = LinearLayoutManager(context)
        rv_approve_list.adapter = approveAdapter
        rv_approve_list.addItemDecoration(DividerLine2().apply {
            paint.color = ContextCompat.getColor(context!!, R.color.bg_theme)
            // Divider height is 8dp rounded up to whole pixels: at density 1.33, 8 × 1.33 = 10.64
            // becomes 11.
            size = BigDecimal((resources.displayMetrics.density * 8).toDouble()).setScale(0, BigDecimal.ROUND_UP).toInt()
        })
        approveAdapter.onItemClickListener = object : SimpleRvAdapter.OnItemClickListener<ApproveStateBean> {
            override fun onClick(view: View, item: ApproveStateBean, position: Int) {
                val intent = detailIntent(item)
                // A null intent means the row's approveId has no known detail screen.
                if (intent == null) {
                    showToast("该版本不支持查看该审批类型详情，请升级最新版本！")
                } else {
                    // Started for a result so a change made in the detail screen triggers
                    // onActivityResult below.
                    startActivityForResult(intent, REQUEST_DETAIL)
                }
            }
        }
        queryAction = LiveDataListener(this, object : LiveDataListenerCallback<MutableList<ApproveStateBean>> {
            override fun onSuccess(data: MutableList<ApproveStateBean>?) {
                // Both success and failure end the pull-to-refresh spinner.
                srl_approve_list.isRefreshing = false
                // A null list keeps the rows shown before; an empty list clears them.
                data?.let { approveAdapter.replaceAllData(it) }
                // The empty view depends on the adapter's count after the update, so a null reply
                // over an empty list still shows it.
                view_no_data.visibility = if (approveAdapter.itemCount == 0) View.VISIBLE else View.GONE
            }

            override fun onFail(errorMsg: ErrorMsg?) {
                srl_approve_list.isRefreshing = false
                errorMsg?.let { showToast(it.msg) }
            }
        })
        // Hidden tabs load when they are first shown.
        if (!isHidden) onRefresh()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // onHiddenChanged may come before initView has set queryAction, so it is checked first.
        if (!hidden && ::queryAction.isInitialized) onRefresh()
    }

    override fun onRefresh() {
        // The tab is the only request field; each call replaces the whole list.
        approveModel.getApproveList(mapOf("approveTabType" to approveTabType), queryAction)
    }

    /** An approval acted on in its detail screen changes its state in this list. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from a detail screen reloads; a cancelled return keeps the list.
        if (requestCode == REQUEST_DETAIL && resultCode == Activity.RESULT_OK) onRefresh()
    }

    /** The detail screen of the row's approval type, or null for a type this version lacks. */
    private fun detailIntent(item: ApproveStateBean): Intent? {
        val ctx = context!!
        // Tab "1" leaves both flags false, which opens the detail in submitter mode.
        val approveMode = approveTabType == "2"
        val ccMode = approveTabType == "3"
        // approveId picks the approval type (1 to 11) and businessId picks the record within it;
        // any other id yields null.
        return when (item.approveId) {
            1L -> ResourcesFlusher.leaveDetailIntent(ctx, item.businessId, approveMode, ccMode)
            2L -> ResourcesFlusher.baoXiaoDetailIntent(ctx, item.businessId, approveMode, ccMode)
            3L -> ResourcesFlusher.chuChaiDetailIntent(ctx, item.businessId, approveMode, ccMode)
            4L -> ResourcesFlusher.otDetailIntent(ctx, item.businessId, approveMode, ccMode)
            5L -> ResourcesFlusher.yongZhangDetailIntent(ctx, item.businessId, approveMode, ccMode)
            6L -> ResourcesFlusher.yongCheDetailIntent(ctx, item.businessId, approveMode, ccMode)
            7L -> ResourcesFlusher.caiGouDetailIntent(ctx, item.businessId, approveMode, ccMode)
            8L -> ResourcesFlusher.outDetailIntent(ctx, item.businessId, approveMode, ccMode)
            9L -> ResourcesFlusher.huoDongJingFeiDetailIntent(ctx, item.businessId, approveMode, ccMode)
            10L -> ResourcesFlusher.budakaDetailIntent(ctx, item.businessId, approveMode, ccMode)
            11L -> ResourcesFlusher.feiYongDetailIntent(ctx, item.businessId, approveMode, ccMode)
            else -> null
        }
    }

    companion object {
        /**
         * Request code shared by startActivityForResult and onActivityResult.
         */
        const val REQUEST_DETAIL = 1
    }
}

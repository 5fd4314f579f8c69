/*
 * Shows the detail page of one reimbursement approval. initView sets up three RecyclerViews for
 * detail lines, approver states and approval notes, then calls refreshData. refreshData requests
 * the detail for approveId from the stateful service at MemberManager.configUrl, runs it through
 * StateFilter and SimpleFlatMapConverter, and hands the result to queryAction. showData fills in
 * the header, the total and the detail lines. It also hides the approval controls when the current
 * user's approver entry has a state other than 1.
 */
package com.calvimex.cochat.ui.app.approve.baoxiao

import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.appbase.network.SimpleSubscriber
import com.calvimex.appbase.view.DividerLine2
import com.calvimex.cochat.bean.approve.BaoXiaoDetailBean
import com.calvimex.cochat.bean.approve.BaseApproveDetailBean
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.SimpleFlatMapConverter
import com.calvimex.cochat.network.StateFilter
import com.calvimex.cochat.ui.app.approve.BaseApproveDetailActivity
import com.smartcloud.cochat.R
import kotlinx.android.synthetic.main.activity_baoxiao_detail.*

import java.math.BigDecimal

class BaoXiaoDetailActivity : BaseApproveDetailActivity<BaoXiaoDetailBean>(), View.OnClickListener {

    /**
     * This is set in initView before refreshData is called, and showData uses it. Calling showData
     * first would throw UninitializedPropertyAccessException.
     */
    lateinit var baoxiaoAdapter: ApproveBaoXiaoDetailAdapter
    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        baoxiaoAdapter = ApproveBaoXiaoDetailAdapter(this)
        rv_baoxiao_detail.apply {
            isNestedScrollingEnabled=false
            layoutManager = LinearLayoutManager(context)
            adapter = baoxiaoAdapter
        }
        rv_approve_person_state.apply {
            isNestedScrollingEnabled=false
            layoutManager = LinearLayoutManager(context)
            adapter = approveAdapter
        }
        rv_approve_note.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = approveNoteAdapter
            isNestedScrollingEnabled=false
            val divider = DividerLine2()
            divider.paint.color = ContextCompat.getColor(context, R.color.color_dddddd)
            // The divider is 0.1 dp rounded up, so it is at least 1 px. For example, density 3.0
            // gives 0.3, which rounds up to 1. The margin is 15 dp rounded up, so density 2.75
            // gives 41.25, which becomes 42.
            divider.size = BigDecimal((context.resources.displayMetrics.density * 0.1f).toDouble()).setScale(0, BigDecimal.ROUND_UP).toInt()
            val margin = BigDecimal((context.resources.displayMetrics.density * 15f).toDouble()).setScale(0, BigDecimal.ROUND_UP).toInt()
            divider.horizontalMarginLeft = margin
            divider.horizontalMarginRight = margin
            addItemDecoration(divider)
        }
        // This runs only after all three adapters are attached, so loaded data has somewhere to
        // go.
        refreshData()
    }
    override fun onClick(v: View?) {
        when(v){
            // Both the note icon and the note button open the note view. Any other view falls
            // through to the base class handler.
            iv_approve_note, btn_approve_note -> showNoteView()
            else ->super.onClick(v)
        }
    }

    override fun refreshData() {
        super.refreshData()
        val statefulService = RequestService.getStatefulService(MemberManager.configUrl)
        // approveId is sent as reimbursementId after passing through approveModel.flatParameters.
        val params = approveModel.flatParameters(mapOf("reimbursementId" to approveId.toString()))
        approveModel.toSubscribe(
            statefulService.getBaoXiaoDetail(params).filter(StateFilter()).flatMap(SimpleFlatMapConverter()),
            SimpleSubscriber(queryAction))
    }
    override fun showData(data: BaoXiaoDetailBean) {
        data as BaoXiaoDetailBean
        super.showData(data)
        // The title shows "我" when the submitter's userId equals the logged-in member's uid.
        // Otherwise it shows userName.
        tv_approve_title.text = getString(R.string.str_format_approve_title_baoxiao, if (data.userId == MemberManager.currentLoginMember?.uid) "我" else data.userName)
        // approveNo is used when present, and the numeric id otherwise.
        tv_approve_id.text = data.approveNo ?: data.id.toString()
        tv_approve_depart.text = if (data.belongDept.isNullOrEmpty()) "无" else data.belongDept
        ImageLoaderUtil.getInstance().loadImageCorners(this, approve_avatar_iv, data.avatar)
        tv_baoxiao_type.text = data.baoxiaoName
        tv_baoxiao_reason.text = if (data.reason.isNullOrEmpty()) "无" else data.reason
        // baoxiaoAmount must not be null, or the !! throws. toPlainString avoids exponent
        // notation, so 1.0E7 becomes "10000000" before it is converted to uppercase.
        tv_baoxiao_total_amount.text = "${data.baoxiaoAmount}元 (${ResourcesFlusher.digitUppercase(BigDecimal.valueOf(data.baoxiaoAmount!!).toPlainString())})"
        baoxiaoAdapter.replaceAllData(data.baoxiaoDetail)
        // When approvers is null or empty, approveAdapter keeps whatever data it already had.
        if (!data.approvers.isNullOrEmpty()) {
            approveAdapter.replaceAllData(data.approvers)
            if (isApproveMode) {
                // Takes the first approver whose id matches the logged-in uid.
                val person = data.approvers.find {
                    it.id == MemberManager.currentLoginMember?.uid
                }
                // Controls are only hidden here and are never shown again in this method. With no
                // match, or with state 1, they keep their current visibility.
                if (person != null && person.state != 1) {
                    view_approve_approval.visibility = View.GONE
                    view_approve_submit.visibility = View.GONE
                }
            }
            // A single approver with result "0" marks the whole list as cancelled. The flag is
            // never set back to false here.
            if (data.approvers.any { it.result == "0" }) approveAdapter.isCancelled = true
        }
    }

    override fun getApproveType() = "2"

    override fun getLayoutId() = R.layout.activity_baoxiao_detail
}

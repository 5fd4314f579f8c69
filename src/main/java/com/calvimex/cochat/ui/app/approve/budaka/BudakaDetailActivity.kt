/*
 * Loads one make-up clock-in approval by its id and shows its applicant, reason, time, clock
 * status, approvers and attachments. initView wires three lists: approver states and notes use
 * adapters from the base class, and attachments use this class's adapter. It then calls
 * refreshData. refreshData sends the request through approveModel, and the filtered response goes
 * to a SimpleSubscriber built on the base class's queryAction. showData fills the views from a
 * BudakaDetailBean and relies on initView having run first.
 */
package com.calvimex.cochat.ui.app.approve.budaka

import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.appbase.network.SimpleSubscriber
import com.calvimex.appbase.utils.FileTypeUtils
import com.calvimex.appbase.view.DividerLine2
import com.calvimex.chatbase.bean.FileInfoBean
import com.calvimex.cochat.R
import com.calvimex.cochat.bean.UploadAttachmentBean
import com.calvimex.cochat.bean.approve.BaseApproveDetailBean
import com.calvimex.cochat.bean.approve.BudakaDetailBean
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.SimpleFlatMapConverter
import com.calvimex.cochat.network.StateFilter
import com.calvimex.cochat.ui.app.approve.ApproveDetailAttachmentAdapter
import com.calvimex.cochat.ui.app.approve.BaseApproveDetailActivity
import com.smartcloud.cochat.R as AppR

import java.math.BigDecimal
import java.util.Collections

/**
 * 补打卡审批详情
 */
class BudakaDetailActivity : BaseApproveDetailActivity<BudakaDetailBean>(), View.OnClickListener {

    /**
     * Assigned in initView before refreshData is first called. showData fills it, so showData must
     * not run before initView.
     */
    lateinit var detailAttachmentAdapter: ApproveDetailAttachmentAdapter

    override fun getLayoutId(): Int {
        return AppR.layout.activity_budaka_detail
    }

    /**
     * Fixed type code handed to the base class for this approval kind.
     */
    override fun getApproveType(): String {
        return "10"
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        // Turning nested scrolling off keeps this list from running its own nested scrolling
        // inside the enclosing layout.
        findViewById<RecyclerView>(R.id.rv_approve_person_state).apply {
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(this.context)
            adapter = approveAdapter
        }

        detailAttachmentAdapter = ApproveDetailAttachmentAdapter(this).apply {
            onItemClickListener = object : SimpleRvAdapter.OnItemClickListener<Any?> {
                override fun onClick(v: View?, data: Any?, position: Int) {
                    // The cast throws if any item in this adapter is not an UploadAttachmentBean.
                    data as UploadAttachmentBean
                    // The file type is guessed from the attachment's name. The resulting
                    // FileInfoBean is turned into an intent by ResourcesFlusher and started.
                    startActivity(ResourcesFlusher.downloadShareFileIntent(this@BudakaDetailActivity,
                            FileInfoBean(data.name, data.url, FileTypeUtils.getTypeWithFileName(data.name), data.size)))
                }
            }
        }
        findViewById<RecyclerView>(R.id.rv_approve_attachment).layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.rv_approve_attachment).adapter = detailAttachmentAdapter

        findViewById<RecyclerView>(R.id.rv_approve_note).apply {
            layoutManager = LinearLayoutManager(this.context)
            adapter = approveNoteAdapter
            isNestedScrollingEnabled = false
            addItemDecoration(DividerLine2().apply {
                paint.apply {
                    color = ContextCompat.getColor(context, AppR.color.color_dddddd)
                }
                // The divider is 0.1dp converted to pixels and rounded up, so any positive density
                // gives at least 1 px. For example, density 3.0 gives 0.3, which becomes 1.
                size = (0.1f * context.resources.displayMetrics.density).toBigDecimal().setScale(0, BigDecimal.ROUND_UP).toInt()
                // 15dp margins are also rounded up, so density 2.75 gives 41.25, which becomes 42
                // px.
                horizontalMarginLeft = (15f * context.resources.displayMetrics.density).toBigDecimal().setScale(0, BigDecimal.ROUND_UP).toInt()
                horizontalMarginRight = (15f * context.resources.displayMetrics.density).toBigDecimal().setScale(0, BigDecimal.ROUND_UP).toInt()
            })
        }

        // Runs only after all adapters are attached, so the first result has lists to fill.
        refreshData()
    }

    override fun onClick(v: View?) {
        when (v) {
            // Either the note icon or the note button opens the note view. Every other click is
            // passed to the base class.
            findViewById<ImageView>(R.id.iv_approve_note) , findViewById<LinearLayout>(R.id.btn_approve_note) ->{
                showNoteView()
            }
            else -> super.onClick(v)
        }

    }

    override fun refreshData() {
        super.refreshData()
        val statefulService = RequestService.getStatefulService(MemberManager.configUrl)
        // approveId is sent as a string under makeupId and merged in by flatParameters. The
        // response passes StateFilter, then SimpleFlatMapConverter, before reaching the
        // subscriber.
        approveModel.toSubscribe(
                statefulService.getBudakaDetail(approveModel.flatParameters(Collections.singletonMap("makeupId", approveId.toString()))).filter(StateFilter()).flatMap(SimpleFlatMapConverter()),
                SimpleSubscriber(queryAction))
    }

    override fun showData(approveDetail: BudakaDetailBean) {
        approveDetail as BudakaDetailBean
        super.showData(approveDetail)
        // Elvis binds tighter than ==, so the comparison is userId == (uid ?: -1L). With no
        // logged-in member, "我" appears only if userId is -1.
        val applyee = if (approveDetail.userId == MemberManager.currentLoginMember?.uid ?: -1L) "我" else approveDetail.userName
        val title = getString(AppR.string.str_format_approve_title_budaka, applyee)
        //审批单号
        findViewById<TextView>(R.id.tv_approve_id).text = approveDetail.approveNo ?: approveDetail.id.toString()
        //审批标题
        findViewById<TextView>(R.id.tv_approve_title).text = title
        //申请人部门
        findViewById<TextView>(R.id.tv_approve_depart).text = if (approveDetail.belongDept.isNullOrEmpty()) "无" else approveDetail.belongDept
        //审批申请人头像
        ImageLoaderUtil.getInstance().loadImageCorners(this, findViewById<ImageView>(R.id.approve_avatar_iv), approveDetail.avatar)
        findViewById<TextView>(R.id.tv_budaka_reason).text = approveDetail.reason

        //打卡时间
        findViewById<TextView>(R.id.tv_budaka_time).text = showFormattedDate(approveDetail.makeupTime)

        //打卡状态
        val recordState = when (approveDetail.recordStatus) {
            // Statuses 1 and 2 share one label, 3 and 4 have their own, and any other value leaves
            // the status blank.
            1, 2 -> "未打卡"
            3 -> "迟到打卡"
            4 -> "早退打卡"
            else -> ""
        }

        findViewById<TextView>(R.id.tv_budaka_status).text = recordState

        // A null or empty approver list leaves the adapter and the approve-mode bars untouched.
        if (approveDetail.approvers.isNullOrEmpty().not()) {
            approveAdapter.replaceAllData(approveDetail.approvers)
            if (isApproveMode) {
                //是否当前审批者
                val personStateBean = approveDetail.approvers
                        .firstOrNull { it.id == MemberManager.currentLoginMember?.uid }
                // The approval and submit bars are hidden only when the current user is found
                // among the approvers with a state other than 1. A user not in the list keeps both
                // bars.
                if (null != personStateBean && 1 != personStateBean.state) {
                    findViewById<LinearLayout>(R.id.view_approve_approval).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.view_approve_submit).visibility = View.GONE
                }
            }
            //如果整个审批流程被驳回，则应显示审批流程【已驳回】，而非审批流程【审批中】或其他
            if (approveDetail.approvers.any { "0" == it.result }) {
                // This flag is only ever set here, never cleared, so a later refresh without a "0"
                // result keeps it true.
                approveAdapter.isCancelled = true
            }
        }

        // Exactly one of the "none" label and the attachment list is visible after each call. The
        // adapter is refilled only when files exist.
        if (approveDetail.readmeFiles.isNullOrEmpty().not()) {
            findViewById<TextView>(R.id.tv_approve_attachment_none).visibility = View.GONE
            findViewById<ViewGroup>(R.id.rv_approve_attachment).visibility = View.VISIBLE
            detailAttachmentAdapter.replaceAllData(approveDetail.readmeFiles)
        } else {
            findViewById<TextView>(R.id.tv_approve_attachment_none).visibility = View.VISIBLE
            findViewById<ViewGroup>(R.id.rv_approve_attachment).visibility = View.GONE
        }

    }

}

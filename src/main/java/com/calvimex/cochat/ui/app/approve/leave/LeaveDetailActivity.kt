/*
 * Shows one leave request inside the approval flow, building on BaseApproveDetailActivity.
 * initView sets up three lists (attachments, approver states and approval notes) and then calls
 * refreshData. refreshData asks the server for the leave detail of approveId and hands the request
 * to approveModel with queryAction. showData fills the text fields, the attachment list and the
 * approver list from a LeaveDetailBean. The approver and note adapters come from the base class,
 * while the attachment adapter is created here.
 */
package com.calvimex.cochat.ui.app.approve.leave

import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.cochat.network.SimpleFlatMapConverter
import com.calvimex.appbase.utils.FileTypeUtils
import com.calvimex.appbase.utils.TimeUtils
import com.calvimex.appbase.view.DividerLine2
import com.calvimex.chatbase.bean.FileInfoBean
import com.calvimex.cochat.bean.UploadAttachmentBean
import com.calvimex.cochat.bean.approve.BaseApproveDetailBean
import com.calvimex.cochat.bean.approve.LeaveDetailBean
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.ui.app.approve.ApproveDetailAttachmentAdapter
import com.calvimex.cochat.ui.app.approve.BaseApproveDetailActivity
import com.smartcloud.cochat.R
import kotlinx.android.synthetic.main.activity_leave_detail.*

import java.math.BigDecimal
import java.util.Collections

/**
 *
 * @desc：请假详情
 */
class LeaveDetailActivity : BaseApproveDetailActivity<LeaveDetailBean>(), View.OnClickListener {
    /**
     * Assigned in initView, so showData must not run before initView or the lateinit access
     * throws.
     */
    lateinit var detailAttachmentAdapter: ApproveDetailAttachmentAdapter
    override fun getApproveType(): String {
        // Fixed type code handed to the base class for this screen.
        return "1"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_leave_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        detailAttachmentAdapter = ApproveDetailAttachmentAdapter(this@LeaveDetailActivity)
        // The cast assumes every attachment item is an UploadAttachmentBean; any other type throws
        // ClassCastException. The file type is derived from the attachment name alone.
        detailAttachmentAdapter.onItemClickListener = object : SimpleRvAdapter.OnItemClickListener<Any?> {
            override fun onClick(v: View?, data: Any?, position: Int) {
                data as UploadAttachmentBean
                startActivity(
                    ResourcesFlusher.downloadShareFileIntent(
                        this@LeaveDetailActivity,
                        FileInfoBean(
                            data.name, data.url, FileTypeUtils.getTypeWithFileName(data.name), data.size
                        )
                    )
                )
            }
        }
        rv_approve_attachment.layoutManager =
            LinearLayoutManager(this@LeaveDetailActivity, RecyclerView.VERTICAL, false)
        rv_approve_attachment.adapter = detailAttachmentAdapter

        // The list does not run its own nested scrolling.
        rv_approve_person_state.isNestedScrollingEnabled = false
        rv_approve_person_state.layoutManager = LinearLayoutManager(rv_approve_person_state.context)
        rv_approve_person_state.adapter = approveAdapter

        rv_approve_note.layoutManager = LinearLayoutManager(rv_approve_note.context)
        rv_approve_note.adapter = approveNoteAdapter
        rv_approve_note.isNestedScrollingEnabled = false
        rv_approve_note.addItemDecoration(
            DividerLine2().apply {
                paint.color = ContextCompat.getColor(rv_approve_note.context, R.color.color_dddddd)
                // Divider thickness is density × 0.1, rounded up, so any positive density gives at
                // least 1 px; for example, density 3 gives 0.3, which rounds up to 1.
                size = BigDecimal((rv_approve_note.context.resources.displayMetrics.density * 0.1f).toDouble()).setScale(0, BigDecimal.ROUND_UP)
                    .toInt()
                // The 15dp margin is rounded up to whole pixels; for example, density 2.75 gives
                // 41.25, which rounds up to 42.
                horizontalMarginLeft = BigDecimal((rv_approve_note.context.resources.displayMetrics.density * 15.0f).toDouble()).setScale(
                    0,
                    BigDecimal.ROUND_UP
                ).toInt()
                horizontalMarginRight = BigDecimal((rv_approve_note.context.resources.displayMetrics.density * 15.0f).toDouble()).setScale(
                    0,
                    BigDecimal.ROUND_UP
                ).toInt()
            }
        )
        // Called last, so all adapters exist before any data arrives.
        refreshData()
    }

    /**
     * The note icon and the note button both open the note input; every other click is left to the
     * base class.
     */
    override fun onClick(v: View?) {
        if (v == iv_approve_note || v == btn_approve_note) {
            showNoteView()
        } else {
            super.onClick(v)
        }
    }

    override fun refreshData() {
        super.refreshData()
        // The only parameter is leaveId, taken from approveId. approveModel merges it with its
        // shared parameters, and StateFilter runs before SimpleFlatMapConverter unwraps the
        // response.
        val observable = RequestService.getStatefulService(MemberManager.configUrl)
            .getLeaveDetail(
                approveModel.flatParameters(
                    Collections.singletonMap(
                        "leaveId",
                        approveId.toString()
                    )
                )
            ).filter(com.calvimex.cochat.network.StateFilter())
            .flatMap(SimpleFlatMapConverter())
        approveModel.request(observable, queryAction)
    }

    override fun showData(d: LeaveDetailBean) {
        d as LeaveDetailBean
        super.showData(d)
        // Uses "我" in the title when the applicant is the logged-in member; otherwise it uses the
        // applicant's name.
        val title = if (d.userId == MemberManager.currentLoginMember?.uid) {
            getString(R.string.str_format_approve_title_leave, "我")
        } else {
            getString(R.string.str_format_approve_title_leave, d.userName)
        }
        tv_approve_title.text = title
        // Falls back to the numeric id when there is no approval number.
        tv_approve_id.text = d.approveNo ?: d.id.toString()
        ImageLoaderUtil.getInstance().loadImageCorners(this, approve_avatar_iv, d.avatar)
        tv_leave_type.text = d.leaveName
        tv_leave_start.text = showFormattedDate(d.startTime)
        tv_leave_end.text = showFormattedDate(d.endTime)
        // Shows "无" when the department is null or empty.
        tv_approve_depart.text =
            if (d.belongDept.isNullOrEmpty()) "无" else d.belongDept
        // Converts milliseconds to hours; for example, 5,400,000 ms becomes 5400 s and then 1.5 h.
        tv_leave_duration.text =
            getString(R.string.str_format_hour_float, d.duration / 1000.0 / 3600)
        tv_leave_desc.text = d.reason ?: "无"
        // Either the attachment list or the "none" placeholder is visible, never both.
        if (!d.readmeFiles.isNullOrEmpty()) {
            tv_approve_attachment_none.visibility = View.GONE
            rv_approve_attachment.visibility = View.VISIBLE
            detailAttachmentAdapter.replaceAllData(d.readmeFiles)
        } else {
            tv_approve_attachment_none.visibility = View.VISIBLE
            rv_approve_attachment.visibility = View.GONE
        }
        if (!d.approvers.isNullOrEmpty()) {
            approveAdapter.replaceAllData(d.approvers)
            // When the current user has no entry in the approvers list, nothing is hidden.
            if (isApproveMode) {
                //改变审核选项框的状态
                d.approvers.firstOrNull { it.id == MemberManager.currentLoginMember?.uid }
                    ?.run {
                        // The approval and submit controls are hidden for every state except 1.
                        if (state != 1) {
                            //当前用户的审批状态不为1时隐藏审批操作
                            view_approve_approval.visibility = View.GONE
                            view_approve_submit.visibility = View.GONE

                        }
                    }
            }
            // The cancelled flag is only ever set to true here; this file never resets it to
            // false.
            if(d.approvers.any { it.result == "0" }){
                approveAdapter.isCancelled = true
            }
        }
    }

    override fun showFormattedDate(time: String?): String {
        // Null or empty input returns an empty string. Any other value is parsed into a timestamp
        // and formatted again as yyyy/MM/dd HH:mm.
        if (time.isNullOrEmpty()) return ""
        val timestamp = TimeUtils.getTimestampFromDateFormat(time)
        return TimeUtils.LongToString(timestamp, "yyyy/MM/dd HH:mm")
    }
}

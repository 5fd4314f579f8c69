/*
 * Shows the detail screen for a business-trip approval record. initView sets up the attachment,
 * approver-state and note lists and then calls refreshData. refreshData requests the record by
 * approveId and passes the result through StateFilter and SimpleFlatMapConverter to queryAction.
 * showData then fills the text fields, the attachment list and the approver list. The
 * detailAttachmentAdapter field must be set in initView before any data arrives, because showData
 * writes into it.
 */
package com.calvimex.cochat.ui.app.approve.chuchai

import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.appbase.network.SimpleSubscriber
import com.calvimex.appbase.utils.FileTypeUtils
import com.calvimex.appbase.utils.TimeUtils
import com.calvimex.appbase.view.DividerLine2
import com.calvimex.chatbase.bean.FileInfoBean
import com.calvimex.cochat.bean.UploadAttachmentBean
import com.calvimex.cochat.bean.approve.BaseApproveDetailBean
import com.calvimex.cochat.bean.approve.ChuChaiDetailBean
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.SimpleFlatMapConverter
import com.calvimex.cochat.network.StateFilter
import com.calvimex.cochat.ui.app.approve.ApproveDetailAttachmentAdapter
import com.calvimex.cochat.ui.app.approve.BaseApproveDetailActivity
import com.smartcloud.cochat.R
import kotlinx.android.synthetic.main.activity_chuchai_detail.*

import java.math.BigDecimal

// region 审核明细
class ChuChaiDetailActivity : BaseApproveDetailActivity<ChuChaiDetailBean>(), View.OnClickListener {
    override fun getLayoutId(): Int {
        return R.layout.activity_chuchai_detail
    }

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // A tapped attachment is turned into a FileInfoBean, with its type taken from the file
        // name, and opened through the intent that downloadShareFileIntent builds.
        detailAttachmentAdapter = ApproveDetailAttachmentAdapter(this).apply {
            onItemClickListener =
                SimpleRvAdapter.OnItemClickListener { _, data, _ ->
                    data as UploadAttachmentBean
                    val intent = ResourcesFlusher.downloadShareFileIntent(
                        this@ChuChaiDetailActivity,
                        FileInfoBean(
                            data.name,
                            data.url,
                            FileTypeUtils.getTypeWithFileName(data.name),
                            data.size
                        )
                    )
                    startActivity(intent)
                }
        }

        rv_approve_attachment.run {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = detailAttachmentAdapter
        }
        rv_approve_person_state.run {
            // Nested scrolling is turned off so this list does not take scroll gestures as a
            // nested child.
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            adapter = approveAdapter
        }
        rv_approve_note.run {
            layoutManager = LinearLayoutManager(context)
            adapter = approveNoteAdapter
            isNestedScrollingEnabled = false
            val spacingItemDecoration = DividerLine2().apply {
                paint.color = ContextCompat.getColor(context, R.color.color_dddddd)
                // dp to px, rounded up
                size = BigDecimal((context.resources.displayMetrics.density * 0.1f).toDouble())
                    .setScale(0, BigDecimal.ROUND_UP).toInt()
                // Density-scaled values are rounded up, so at density 3 the margin is 45 px and
                // the line size of 0.3 becomes 1 px; any positive density gives a line of at least
                // 1 px.
                horizontalMarginLeft = BigDecimal((context.resources.displayMetrics.density * 15f).toDouble())
                    .setScale(0, BigDecimal.ROUND_UP).toInt()
                horizontalMarginRight = horizontalMarginLeft
            }
            addItemDecoration(spacingItemDecoration)
        }

        // The load starts only after every adapter has been attached, since showData fills
        // detailAttachmentAdapter and approveAdapter.
        refreshData()
    }

    /**
     * This field is lateinit, so reading it before initView assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var detailAttachmentAdapter: ApproveDetailAttachmentAdapter
    override fun getApproveType(): String {
        return "3"
    }

    override fun refreshData() {
        super.refreshData()
        val statefulService = RequestService.getStatefulService(MemberManager.configUrl)
        // The record is requested by businessTripId, sent as the string form of approveId.
        val params = mapOf("businessTripId" to approveId.toString())
        approveModel.toSubscribe(
            statefulService.getChuChaiDetail(approveModel.flatParameters(params))
                .filter(StateFilter())
                .flatMap(SimpleFlatMapConverter()),
            SimpleSubscriber(queryAction)
        )
    }

    override fun onClick(v: View?) {
        when (v) {
            // The note icon and the note button both open the note view; every other view goes to
            // the base class handler.
            iv_approve_note, btn_approve_note -> {
                showNoteView()
            }
            else -> super.onClick(v)
        }
    }

    override fun showFormattedDate(rawStr: String?): String {
        return when {
            // A null or empty string gives an empty label; any other value is parsed to a
            // timestamp and shown as yyyy/MM/dd HH:mm.
            rawStr.isNullOrEmpty() -> ""
            else -> rawStr.let {
                TimeUtils.LongToString(TimeUtils.getTimestampFromDateFormat(it), "yyyy/MM/dd HH:mm")
            }
        }
    }

    override fun showData(bean: ChuChaiDetailBean) {
        bean as ChuChaiDetailBean
        super.showData(bean)

        tv_approve_title.text =
            MemberManager.currentLoginMember.let { me ->
                when {
                    // When no member is logged in, the uid falls back to -1, so the title uses the
                    // bean's userName unless userId is itself -1.
                    bean.userId == (me?.uid ?: -1) -> getString(R.string.str_format_approve_title_chuchai, "我")
                    else -> getString(R.string.str_format_approve_title_chuchai, bean.userName)
                }
            }
        tv_approve_id.text = bean.approveNo ?: bean.id.toString()
        ImageLoaderUtil.getInstance()
            .loadImageCorners(this@ChuChaiDetailActivity, approve_avatar_iv, bean.avatar)

        tv_chuchai_start.text = bean.startTime.let { showFormattedDate(it) }
        tv_chuchai_end.text = bean.endTime.let { showFormattedDate(it) }
        // The department shows "无" when it is null or empty, while reason and location fall back
        // only on null, so an empty string shows as blank.
        tv_approve_depart.text = bean.belongDept.let { if (it.isNullOrEmpty()) "无" else it }
        tv_chuchai_reason.text = bean.reason ?: "无"
        tv_chuchai_location.text = bean.address ?: "无"
        val start = TimeUtils.getDataWithTimeStr(bean.startTime)
        val end = TimeUtils.getDataWithTimeStr(bean.endTime)
        // The millisecond gap is integer-divided to whole seconds before conversion. For example,
        // 9000000 ms becomes 9000 s, which shows as 2.5 hours below.
        val duration: Double? =
            if (start != null && end != null) ((end.time - start.time) / 1000).toDouble() else null

        tv_chuchai_duration.text =
            if (duration != null) getString(R.string.str_format_hour_float, duration / 3600) else ""

        // Only one of the "none" label and the attachment list is visible at a time.
        if (!bean.readmeFiles.isNullOrEmpty()) {
            tv_approve_attachment_none.visibility = View.GONE
            rv_approve_attachment.visibility = View.VISIBLE
            detailAttachmentAdapter.replaceAllData(bean.readmeFiles)
        } else {
            tv_approve_attachment_none.visibility = View.VISIBLE
            rv_approve_attachment.visibility = View.GONE
        }

        if (!bean.approvers.isNullOrEmpty()) {
            approveAdapter.replaceAllData(bean.approvers)
            // In approve mode the approval and submit views are hidden when the current member is
            // an approver whose state is anything but 1. If the member is not among the approvers,
            // nothing changes.
            if (isApproveMode) {
                (bean.approvers.find {
                    it.id == MemberManager.currentLoginMember?.uid
                }).let {
                    if (it != null && it.state != 1) {
                        view_approve_approval.visibility = View.GONE
                        view_approve_submit.visibility = View.GONE
                    }
                }
            }
            // 出差存在取消状态
            if (bean.approvers.any {
                    // A single approver with result "0" is enough to mark the whole approver list
                    // as cancelled.
                    it.result == "0"
                }) {
                approveAdapter.apply {
                    isCancelled = true
                }
            }
        }
    }
}
// endregion 审核明细

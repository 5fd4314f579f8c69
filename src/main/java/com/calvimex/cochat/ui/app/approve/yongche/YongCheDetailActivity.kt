/*
 * Displays one approval record of type "6" and follows the same flow as the matching screen for
 * type "5". initView attaches the base class's approver and note adapters to their lists, adds an
 * inset divider under each note row and then calls refreshData. refreshData requests the record by
 * approveId, sent as "carId", and passes the response to queryAction. showData fills the title,
 * reason, car name, dates, duration, destination and department, then loads the approvers. In
 * approve mode it hides the approval controls when the current user's approver entry is not in
 * state 1.
 */
package com.calvimex.cochat.ui.app.approve.yongche

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.appbase.network.SimpleSubscriber
import com.calvimex.appbase.utils.TimeUtils
import com.calvimex.appbase.view.DividerLine2
import com.calvimex.cochat.bean.approve.BaseApproveDetailBean
import com.calvimex.cochat.bean.approve.YongCheDetailBean
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.SimpleFlatMapConverter
import com.calvimex.cochat.network.StateFilter
import com.calvimex.cochat.ui.app.approve.BaseApproveDetailActivity
import com.smartcloud.cochat.R
import kotlinx.android.synthetic.main.activity_yongche_detail.*

import java.math.BigDecimal

class YongCheDetailActivity : BaseApproveDetailActivity<YongCheDetailBean>(), View.OnClickListener {

    override fun getApproveType(): String ="6"

    override fun getLayoutId(): Int = R.layout.activity_yongche_detail

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        // Nested scrolling is turned off so this list scrolls with its parent instead of scrolling
        // on its own.
        rv_approve_person_state.apply {
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            adapter = approveAdapter
        }

        rv_approve_note.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = approveNoteAdapter
            isNestedScrollingEnabled = false
        }

        val divider = DividerLine2().apply {
            paint.color = ContextCompat.getColor(rv_approve_note.context, R.color.color_dddddd)
            // Converts 0.1 dp to pixels and rounds up, so the line is at least 1 px at any
            // positive density; at density 2.0, 0.2 rounds up to 1.
            size = rv_approve_note.context.resources.displayMetrics.density.run {
                return@run BigDecimal((0.1f * this).toDouble()).setScale(0, BigDecimal.ROUND_UP).toInt()
            }
            // A 15 dp inset on both sides, rounded up to whole pixels; at density 2.75 this gives
            // 41.25, which rounds up to 42.
            horizontalMarginRight = rv_approve_note.context.resources.displayMetrics.density.run {
                return@run BigDecimal((15f * this).toDouble()).setScale(0, BigDecimal.ROUND_UP).toInt()
            }
            horizontalMarginLeft = horizontalMarginRight
        }
        rv_approve_note.addItemDecoration(divider)

        refreshData()
    }

    override fun onClick(v: View?) {

        // The note icon and the note button both open the note view; any other view falls back to
        // the base class's click handling.
        when (v) {
            iv_approve_note,
            btn_approve_note -> showNoteView()
            else -> super.onClick(v)
        }
    }

    override fun refreshData() {
        // The base refresh runs first, before the detail request is sent.
        super.refreshData()

        val statefulService = RequestService.getStatefulService(MemberManager.configUrl)
        val params = mapOf("carId" to approveId.toString())
        approveModel.toSubscribe(
                statefulService.getYongCheDetail(approveModel.flatParameters(params))
                        .filter(StateFilter()).flatMap(SimpleFlatMapConverter()),
                SimpleSubscriber(queryAction))
    }

    override fun showData(bean: YongCheDetailBean) {
        bean as YongCheDetailBean
        super.showData(bean)

        val userId = bean.userId

        // The elvis operator binds tighter than ==, so with no logged-in member the id is compared
        // with -1, and the title uses userName unless userId is -1.
        val title = if (userId is Long
                && userId == MemberManager.currentLoginMember?.uid ?: -1) {
            getString(R.string.str_format_approve_title_yongche, "我")
        } else {
            getString(R.string.str_format_approve_title_yongche, bean.userName)
        }
        tv_approve_title.text = title
        tv_approve_id.text = bean.approveNo ?: "${bean.id}"

        ImageLoaderUtil.getInstance()
                .loadImageCorners(this,
                        approve_avatar_iv, bean.avatar)

        tv_yongche_desc.text = bean.reason ?: "无"
        tv_yongche_type.text = bean.carName ?: "无"
        tv_yongche_time_start.text = showFormattedDate(bean.startTime)
        tv_yongche_time_end.text = showFormattedDate(bean.endTime)
        tv_yongche_duration.text = bean.duration
        tv_yongche_dest.text = bean.destination
        // A null department makes the check null != false, which is true, so null and empty both
        // show "无".
        tv_approve_depart.text = if (bean.belongDept?.isEmpty() != false) "无" else bean.belongDept

        if (!bean.approvers.isNullOrEmpty()) {
            // 审批人信息列表
            approveAdapter.replaceAllData(bean.approvers)

            // state为1：可审批状态
            if (isApproveMode) {
                // If the current user is not among the approvers, approver is null and the
                // approval controls stay visible.
                val approver = bean.approvers.find {
                    it.id == MemberManager.currentLoginMember?.uid
                }
                if (approver != null && approver.state != 1) {
                    view_approve_approval.visibility = View.GONE
                    view_approve_submit.visibility = View.GONE
                }
            }

            // 任意一处result为0，代表该审批已被取消
            if (bean.approvers.any { it.result == "0" }) {
                // This is only ever set to true here; nothing in this method clears it on a later
                // refresh.
                approveAdapter.isCancelled = true
            }
        }
    }

    override fun showFormattedDate(date: String?): String {
        // Null or empty input returns an empty string instead of being parsed.
        if (date.isNullOrEmpty()) return ""

        val timestamp = TimeUtils.getTimestampFromDateFormat(date)
        return TimeUtils.LongToString(timestamp, "yyyy/MM/dd")
    }
}

/*
 * Fills an OT approval detail screen on top of the shared approval-detail activity. initView wires
 * the approver-state and approval-note lists, then calls refreshData, which asks approveModel for
 * the detail by approveId and queryAction. The loaded bean comes back through showData, which
 * fills the header, times, department, duration and reason and hands the approvers to
 * approveAdapter. Duration arrives in milliseconds and is shown in hours, so 5400000 becomes 1.5.
 */
package com.calvimex.cochat.ui.app.approve.ot

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.appbase.utils.TimeUtils
import com.calvimex.appbase.view.DividerLine2
import com.calvimex.cochat.bean.approve.BaseApproveDetailBean
import com.calvimex.cochat.bean.approve.OtDetailBean
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.ui.app.approve.BaseApproveDetailActivity
import com.smartcloud.cochat.R
import kotlinx.android.synthetic.main.activity_ot_detail.*

import java.math.BigDecimal

class OtDetailActivity : BaseApproveDetailActivity<OtDetailBean>(),
    View.OnClickListener {

    override fun getLayoutId() = R.layout.activity_ot_detail

    override fun getApproveType() = "4"

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        rv_approve_person_state.apply {
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            adapter = approveAdapter
        }

        //审批
        rv_approve_note.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = approveNoteAdapter
            isNestedScrollingEnabled = false
            //加分割线
            val divider = DividerLine2()
            val bound = ContextCompat.getColor(context, R.color.color_dddddd)
            divider.paint.color = bound
            // dp 转 px，向上取整
            divider.size = BigDecimal((context.resources.displayMetrics.density * 0.1f).toDouble())
                .setScale(0, BigDecimal.ROUND_UP).toInt()
            // Like the divider size above, 15dp is converted to px and rounded up: at density 2.75
            // the margin is 41.25, so 42 px, and the 0.1dp line becomes 1 px.
            val defaultMargin = BigDecimal((context.resources.displayMetrics.density * 15f).toDouble())
                .setScale(0, BigDecimal.ROUND_UP).toInt()
            divider.horizontalMarginLeft = defaultMargin
            divider.horizontalMarginRight = defaultMargin
            addItemDecoration(divider)
        }

        // Called last so both adapters are attached before data arrives.
        refreshData()
    }

    override fun onClick(v: View?) {
        when (v) {
            // The note icon and the note button both open the note view; every other click is left
            // to the base activity.
            iv_approve_note, btn_approve_note -> showNoteView()
            else -> super.onClick(v)
        }
    }

    override fun refreshData() {
        super.refreshData()
        approveModel.getOtDetail(approveId, queryAction)
    }

    override fun showData(bean: OtDetailBean) {
        bean as OtDetailBean
        super.showData(bean)

        //title
        val currentLoginMemberId = MemberManager.currentLoginMember?.uid ?: -1L
        // When the record belongs to the logged-in member, the title uses "我" in place of the user
        // name.
        val titleStr = if (bean.userId == currentLoginMemberId) {
            getString(R.string.str_format_approve_title_ot, "我")
        } else {
            getString(R.string.str_format_approve_title_ot, bean.userName)
        }
        tv_approve_title.text = titleStr

        // Falls back to the numeric id when no approval number is set.
        tv_approve_id.text = if(bean.approveNo!=null) bean.approveNo else bean.id.toString()

        //头像
        ImageLoaderUtil.getInstance().loadImageCorners(this, approve_avatar_iv, bean.avatar)

        tv_ot_start.text = showFormattedDate(bean.startTime)
        tv_ot_end.text = showFormattedDate(bean.endTime)

        tv_approve_depart.text = if (bean.belongDept.isNullOrEmpty()) {
            "无"
        } else {
            bean.belongDept
        }

        //将毫秒值转为小时
        tv_ot_duration.text = getString(R.string.str_format_hour_float, bean.duration / 1000.0 / 3600.0)

        tv_ot_desc.text = bean.reason

        if (!bean.approvers.isNullOrEmpty()) {
            //审批状态
            approveAdapter.replaceAllData(bean.approvers)
            if (isApproveMode) {
                // Looks for the current member among the approvers; if none matches, res is null
                // and the approval controls stay visible.
                val res = bean.approvers.find {
                    (it.id == MemberManager.currentLoginMember?.uid)
                }
                //当前用户的审批状态不为 1 时隐藏审批操作
                if (res != null && res.state != 1) {
                    view_approve_approval.visibility = View.GONE
                    view_approve_submit.visibility = View.GONE
                }
            }

            //任一审批人的结果为 "0" 时标记为已取消
            if (bean.approvers.any { it.result == "0" }) {
                // Only ever set to true here, so one approver with result "0" marks the whole
                // list.
                approveAdapter.isCancelled = true
            }
        }
    }

    /**
     * Returns an empty string for null or empty input; otherwise parses the date text to a
     * timestamp and reformats it as "yyyy/MM/dd HH:mm".
     */
    override fun showFormattedDate(time: String?): String {
        return if (time.isNullOrEmpty()) {
            ""
        } else {
            TimeUtils.LongToString(TimeUtils.getTimestampFromDateFormat(time), "yyyy/MM/dd HH:mm")
        }
    }

}

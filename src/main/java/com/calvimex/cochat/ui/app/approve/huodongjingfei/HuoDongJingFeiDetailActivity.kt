/*
 * Shows the detail of one activity-funds approval request. initView wires the approver list and
 * the note list, then calls refreshData. refreshData fetches the detail by approveId and hands the
 * result to the base class's queryAction. showData fills the header, the dates, the amount, the
 * line items and the approver list from the bean, and hides the action views when the current
 * user's approval state is not 1. Clicks on the note icon or the note button open the note view,
 * and every other click goes to the base class.
 */
package com.calvimex.cochat.ui.app.approve.huodongjingfei

import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.appbase.network.SimpleSubscriber
import com.calvimex.appbase.utils.TimeUtils
import com.calvimex.appbase.view.DividerLine2
import com.calvimex.cochat.bean.approve.BaseApproveDetailBean
import com.calvimex.cochat.bean.approve.HuoDongJingFeiDetailBean
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.SimpleFlatMapConverter
import com.calvimex.cochat.network.StateFilter
import com.calvimex.cochat.ui.app.approve.BaseApproveDetailActivity
import com.smartcloud.cochat.R
import kotlinx.android.synthetic.main.activity_huodongjingfei_detail.*

import java.math.BigDecimal
import java.util.Collections

/**
 * 描述：活动经费申请详情
 *
 */
class HuoDongJingFeiDetailActivity : BaseApproveDetailActivity<HuoDongJingFeiDetailBean>(), View.OnClickListener {

    /**
     * This is only assigned in showData when details is non-empty, so reading it before then
     * throws UninitializedPropertyAccessException.
     */
    lateinit var detailAdapter: ApproveHuoDongJingFeiDetailAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_huodongjingfei_detail
    }

    override fun initView(bundle: Bundle?) {
        super.initView(bundle)
        rv_approve_person_state.apply {
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            adapter = approveAdapter
        }
        rv_approve_note.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = approveNoteAdapter
            isNestedScrollingEnabled = false
            // The divider thickness is 0.1dp rounded up, so at density 3.0 it gives 0.3, which
            // becomes 1 px, and any positive density gives at least 1 px.
            addItemDecoration(DividerLine2().apply {
                paint.color = ContextCompat.getColor(context, R.color.color_dddddd)
                // dp 转 px，向上取整
                size = BigDecimal((context.resources.displayMetrics.density * 0.1f).toDouble())
                        .setScale(0, BigDecimal.ROUND_UP).toInt()
                // The 15dp side margin is also rounded up, e.g. density 2.75 gives 41.25, which
                // becomes 42 px, and the right margin reuses it.
                horizontalMarginLeft = BigDecimal((context.resources.displayMetrics.density * 15.0f).toDouble())
                        .setScale(0, BigDecimal.ROUND_UP).toInt()
                horizontalMarginRight = horizontalMarginLeft
            })
        }
        // Runs last, so both lists already have their adapters when data arrives.
        refreshData()
    }


    override fun refreshData() {
        super.refreshData()
        val statefulService = RequestService.getStatefulService(MemberManager.configUrl)
        // The request carries the single key activityFundsId, with approveId sent as a string.
        val params = Collections.singletonMap("activityFundsId", approveId.toString())
        // Only responses that pass StateFilter reach SimpleFlatMapConverter and then the
        // subscriber.
        approveModel.toSubscribe(
                statefulService.getHuoDongJingFeiDetail(approveModel.flatParameters(params))
                        .filter(StateFilter()).flatMap(SimpleFlatMapConverter()),
                SimpleSubscriber(queryAction))
    }

    override fun getApproveType(): String {
        return "9"
    }

    @Suppress("USELESS_ELVIS")
    override fun showData(bean: HuoDongJingFeiDetailBean) {
        val detailBean = bean as HuoDongJingFeiDetailBean
        super.showData(detailBean)
        // With no logged-in member the uid is null, so this is true only if userId is also null.
        val creatorIsMe = detailBean.userId == MemberManager.currentLoginMember?.uid

        // When the current user is the creator, "我" takes the place of the creator's name in the
        // title.
        tv_approve_title.text = if (creatorIsMe) {
            getString(R.string.str_format_approve_title_huodongjingfei, "我")
        } else {
            getString(R.string.str_format_approve_title_huodongjingfei, detailBean.userName)
        }

        // Falls back to the numeric id when approveNo is null.
        tv_approve_id.text = detailBean.approveNo ?: detailBean.id.toString()

        ImageLoaderUtil.getInstance().loadImageCorners(this, approve_avatar_iv, detailBean.avatar)

        tv_approve_depart.text = detailBean.belongDept.let {
            if (it.isNullOrEmpty()) {
                "无"
            } else {
                it
            }
        }

        tv_huodongjingfei_name.text = detailBean.name

        tv_huodongjingfei_desc.text = detailBean.desc

        // A null or empty value shows "无"; otherwise the date is reformatted as yyyy/MM/dd HH:mm.
        tv_huodongjingfei_time_start.text = detailBean.startTime.let {
            if (it.isNullOrEmpty()) {
                "无"
            } else {
                showFormattedDate(it)
            }
        }

        tv_huodongjingfei_time_end.text = detailBean.endTime.let {
            if (it.isNullOrEmpty()) {
                "无"
            } else {
                showFormattedDate(it)
            }
        }

        // amount must be non-null here. toPlainString keeps the digits out of exponent notation
        // before digitUppercase turns them into the uppercase form shown in brackets.
        tv_huodongjingfei_amount.text = "${detailBean.amount}元 ( ${ResourcesFlusher.digitUppercase(BigDecimal.valueOf(detailBean.amount!!).toPlainString())} )"

        // Without details, rv_huodongjingfei gets no layout manager or adapter.
        if (!detailBean.details.isNullOrEmpty()) {
            detailAdapter = ApproveHuoDongJingFeiDetailAdapter(this)
            detailAdapter.replaceAllData(detailBean.details)

            val rv = rv_huodongjingfei
            rv.layoutManager = LinearLayoutManager(rv.context)
            rv.adapter = detailAdapter
        }

        if (!detailBean.approvers.isNullOrEmpty()) {
            approveAdapter.replaceAllData(detailBean.approvers)

            // 判断当前登陆的人是否已经审批该活动经费申请
            if (isApproveMode) {
                // Matches the approver whose id equals the current user's uid, and a null uid
                // matches only an approver with a null id.
                val approvedPerson = detailBean.approvers.find { it.id == MemberManager.currentLoginMember?.uid }
                // Hides both action views once the user is found with a state other than 1, while
                // an approver not found keeps them visible.
                if (approvedPerson != null && approvedPerson.state != 1) {
                    view_approve_approval.visibility = View.GONE
                    view_approve_submit.visibility = View.GONE
                }
            }
            // One approver with result "0" is enough to mark the whole list as cancelled.
            if (detailBean.approvers.any { it.result == "0" }) {
                approveAdapter.isCancelled = true
            }
        }
    }

    /**
     * 格式化审批内容中的日期
     *
     * @param date 未格式化的日期
     * @return 格式化之后的日期
     */
    override fun showFormattedDate(date: String?): String {
        // Null or empty input yields an empty string, although showData already shows "无" before
        // calling this.
        return if (date.isNullOrEmpty()) {
            ""
        } else {
            TimeUtils.LongToString(TimeUtils.getTimestampFromDateFormat(date), "yyyy/MM/dd HH:mm")
        }
    }

    override fun onClick(view: View?) {
        // The note icon and the note button both open the same note view.
        if (view == iv_approve_note || view == btn_approve_note) {
            showNoteView()
        } else {
            super.onClick(view)
        }
    }
}

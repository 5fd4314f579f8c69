/*
 * Shows the detail screen of one FeiYong approval request. initView attaches adapters to three
 * lists (attachments, approver states, notes) and then calls refreshData. refreshData queries the
 * detail by approveId through approveModel with queryAction. showData then fills the text views,
 * the attachment list and the approver list from a FeiYongDetailBean. approveId, approveModel,
 * queryAction, approveAdapter and approveNoteAdapter come from BaseApproveDetailActivity.
 */
package com.calvimex.cochat.ui.app.approve.feiyong

import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.cochat.network.SimpleFlatMapConverter
import com.calvimex.appbase.utils.FileTypeUtils
import com.calvimex.appbase.view.DividerLine2
import com.calvimex.chatbase.bean.FileInfoBean
import com.calvimex.cochat.bean.UploadAttachmentBean
import com.calvimex.cochat.bean.approve.FeiYongDetailBean
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.ui.app.approve.ApproveDetailAttachmentAdapter
import com.calvimex.cochat.ui.app.approve.BaseApproveDetailActivity
import com.smartcloud.cochat.R
import kotlinx.android.synthetic.main.activity_feiyong_detail.*

import java.math.BigDecimal

class FeiYongDetailActivity : BaseApproveDetailActivity<FeiYongDetailBean>(), View.OnClickListener {

    /**
     * Assigned in initView, so showData must not run before initView, or reading this property
     * throws.
     */
    lateinit var detailAttachmentAdapter: ApproveDetailAttachmentAdapter

    override fun getApproveType(): String = "11"
    override fun getLayoutId(): Int = R.layout.activity_feiyong_detail

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        detailAttachmentAdapter = ApproveDetailAttachmentAdapter(this).apply {
            // A tapped attachment becomes a FileInfoBean, with its type taken from the file name.
            // The download/share intent built from it is then started.
            onItemClickListener = SimpleRvAdapter.OnItemClickListener<UploadAttachmentBean> { _, item, _ ->
                val activity = this@FeiYongDetailActivity
                activity.startActivity(ResourcesFlusher.downloadShareFileIntent(activity,
                        FileInfoBean(item.name, item.url, FileTypeUtils.getTypeWithFileName(item.name), item.size)))
            }
        }

        rv_approve_attachment.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rv_approve_attachment.adapter = detailAttachmentAdapter

        rv_approve_person_state.isNestedScrollingEnabled = false
        rv_approve_person_state.layoutManager = LinearLayoutManager(rv_approve_person_state.context)
        rv_approve_person_state.adapter = approveAdapter

        rv_approve_note.layoutManager = LinearLayoutManager(rv_approve_note.context)
        rv_approve_note.adapter = approveNoteAdapter
        rv_approve_note.isNestedScrollingEnabled = false
        rv_approve_note.addItemDecoration(DividerLine2().apply {
            // The divider is 0.1dp thick, rounded up to whole pixels, so it is at least 1px on any
            // positive density. At density 3.0 the thickness is 0.3, which becomes 1px.
            paint.color = ContextCompat.getColor(rv_approve_note.context, R.color.color_dddddd)
            // dp to px, rounded up
            size = BigDecimal((rv_approve_note.context.resources.displayMetrics.density * 0.1f).toDouble())
                    .setScale(0, BigDecimal.ROUND_UP).toInt()
            // A 15dp inset, rounded up. At density 2.75 it is 41.25, which becomes 42px.
            horizontalMarginLeft = BigDecimal((rv_approve_note.context.resources.displayMetrics.density * 15f).toDouble())
                    .setScale(0, BigDecimal.ROUND_UP).toInt()
            horizontalMarginRight = horizontalMarginLeft
        })

        // Called last, after every adapter is attached, so the loaded data has lists to land in.
        refreshData()
    }

    override fun onClick(v: View?) {
        when {
            // The note icon and the note button both open the note view. Every other click goes to
            // the base class handler.
            v == iv_approve_note || v == btn_approve_note -> {
                showNoteView()
            }
            else -> super.onClick(v)
        }
    }

    override fun refreshData() {
        super.refreshData()
        // The id is copied into a local before entering with(approveModel), then sent as the
        // string value of "expenseId".
        val approviewId = approveId

        with(approveModel) {
            // The request goes through the stateful service for the configured URL. The
            // StateFilter and SimpleFlatMapConverter steps run before getData hands the result to
            // queryAction.
            RequestService.getStatefulService(MemberManager.configUrl)
                    .getFeiYongDetail(flatParameters(mapOf("expenseId" to approviewId.toString())))
                    .filter(com.calvimex.cochat.network.StateFilter()).flatMap(SimpleFlatMapConverter())
                    .getData(queryAction)
        }
    }

    override fun showData(bean: FeiYongDetailBean) {
        super.showData(bean)

        //标题
        val approveTitle = bean.userId.run {
            // With no logged-in member the uid falls back to -1. The title uses the first-person
            // form only when the bean's userId equals the current uid. Otherwise it uses
            // bean.userName.
            val longUid = MemberManager.currentLoginMember?.uid ?: -1
            if (longUid is Long && this == longUid) {
                getString(R.string.str_format_approve_title_feiyong, "我")
            } else {
                getString(R.string.str_format_approve_title_feiyong, bean.userName)
            }
        }
        tv_approve_title.text = approveTitle

        //审批编号
        tv_approve_id.text = bean.approveNo ?: bean.id.toString()
        //申请人
        ImageLoaderUtil.getInstance().loadImageCorners(this, approve_avatar_iv, bean.avatar)

        //用途
        tv_feiyong_desc.text = bean.reason ?: "无"
        //费用类型
        tv_feiyong_type.text = bean.feiYongType
        //申请金额
        tv_feiyong_amount.text = "${bean.feiYongAmount}元" + " ( " + ResourcesFlusher.digitUppercase(bean.feiYongAmount) + " )"
        //备注
        tv_feiyong_note.text = bean.note ?: "无"
        //费用时间
        tv_feiyong_time.text = showFormattedDate(bean.feiYongTime)
        //所属部门
        tv_approve_depart.text = bean.belongDept.run {
            // A null or empty department shows the same placeholder used for a missing reason or
            // note.
            if (isNullOrEmpty()) {
                "无"
            } else bean.belongDept
        }
        //附件
        if (!bean.readmeFiles.isNullOrEmpty()) {
            tv_approve_attachment_none.visibility = View.GONE
            rv_approve_attachment.visibility = View.VISIBLE
            detailAttachmentAdapter.replaceAllData(bean.readmeFiles)
        } else {
            tv_approve_attachment_none.visibility = View.VISIBLE
            rv_approve_attachment.visibility = View.GONE
        }

        //处理者的处理状态
        bean.approvers?.let { approvers ->
            if (approvers.isNotEmpty()) {
                // An empty approver list leaves approveAdapter unchanged, because it fails the
                // isNotEmpty check.
                approveAdapter.replaceAllData(bean.approvers)
                if (isApproveMode) {
                    //审批者审批完成后隐藏底部的布局
                    bean.approvers.find {
                        // Finds the logged-in member's own approver entry. If there is no such
                        // entry, both bottom views stay as they are.
                        it.id == MemberManager.currentLoginMember?.uid
                    }?.let {
                        // Any state other than 1 hides the approval and submit views.
                        if (it.state != 1) {
                            view_approve_approval.visibility = View.GONE
                            view_approve_submit.visibility = View.GONE
                        }
                    }
                }

                //判断是否已经有一个审批人取消
                if (bean.approvers.any { it.result == "0" }) {
                    approveAdapter.isCancelled = true
                }
            }
        }
    }
}

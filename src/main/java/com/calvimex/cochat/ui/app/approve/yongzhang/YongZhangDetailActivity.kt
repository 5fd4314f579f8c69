/*
 * Displays one approval record of type "5", including an attachment list whose rows open a
 * download and share intent. initView builds the attachment adapter, wires it and the base class's
 * approver and note adapters to their lists, adds an inset divider to the note list and calls
 * refreshData last. That order matters: the lateinit attachment adapter must exist before any data
 * arrives. refreshData requests the record by approveId, sent as "sealId", and passes the response
 * to queryAction. showData fills the header and fields, switches between the attachment list and a
 * "none" label, and applies the approver rules.
 */
package com.calvimex.cochat.ui.app.approve.yongzhang

import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.appbase.network.SimpleSubscriber
import com.calvimex.appbase.utils.FileTypeUtils
import com.calvimex.appbase.view.DividerLine2
import com.calvimex.chatbase.bean.FileInfoBean
import com.calvimex.cochat.bean.UploadAttachmentBean
import com.calvimex.cochat.bean.approve.BaseApproveDetailBean
import com.calvimex.cochat.bean.approve.YongZhangDetailBean
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.SimpleFlatMapConverter
import com.calvimex.cochat.network.StateFilter
import com.calvimex.cochat.ui.app.approve.ApproveDetailAttachmentAdapter
import com.calvimex.cochat.ui.app.approve.BaseApproveDetailActivity
import com.smartcloud.cochat.R
import kotlinx.android.synthetic.main.activity_yongzhang_detail.*

import java.math.BigDecimal

class YongZhangDetailActivity : BaseApproveDetailActivity<YongZhangDetailBean>(), View.OnClickListener {

    /**
     * Assigned at the start of initView and read in showData, so it must be set before refreshData
     * can deliver data.
     */
    lateinit var detailAttachmentAdapter: ApproveDetailAttachmentAdapter

    override fun getApproveType(): String ="5"

    override fun getLayoutId(): Int = R.layout.activity_yongzhang_detail

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        detailAttachmentAdapter = ApproveDetailAttachmentAdapter(this).apply {
            onItemClickListener = object : SimpleRvAdapter.OnItemClickListener<Any?> {
                override fun onClick(v: View?, data: Any?, position: Int) {
                    // Each item is treated as an UploadAttachmentBean; an item of any other type
                    // throws ClassCastException at this cast.
                    with(data as UploadAttachmentBean) {
                        // The file type is derived from the file name, and the name, url and size
                        // are passed into the FileInfoBean unchanged.
                        startActivity(ResourcesFlusher.downloadShareFileIntent(this@YongZhangDetailActivity,
                                FileInfoBean(name, url,
                                FileTypeUtils.getTypeWithFileName(name), size)))
                    }
                }
            }
        }

        rv_approve_attachment.run {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = detailAttachmentAdapter
        }

        // Nested scrolling is turned off so the approver list scrolls with the enclosing page.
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
            // Converts 0.1 dp to pixels and rounds up so the line never rounds down to zero; at
            // density 3.0, 0.3 becomes 1 px.
            size = rv_approve_note.context.resources.displayMetrics.density.run {
                return@run BigDecimal((0.1f * this).toDouble()).setScale(0, BigDecimal.ROUND_UP).toInt()
            }
            // A 15 dp inset rounded up to whole pixels and used for both margins; at density 2.0
            // it is 30 px.
            horizontalMarginRight = rv_approve_note.context.resources.displayMetrics.density.run {
                return@run BigDecimal((15f * this).toDouble()).setScale(0, BigDecimal.ROUND_UP).toInt()
            }
            horizontalMarginLeft = horizontalMarginRight
        }
        rv_approve_note.addItemDecoration(divider)

        refreshData()
    }

    override fun onClick(v: View?) {

        // The note icon and the note button both open the note view; other clicks go to the base
        // class.
        when (v) {
            iv_approve_note,
            btn_approve_note -> showNoteView()
            else -> super.onClick(v)
        }
    }

    override fun refreshData() {
        // The base refresh runs before the detail request is issued.
        super.refreshData()

        val statefulService = RequestService.getStatefulService(MemberManager.configUrl)
        val params = mapOf("sealId" to approveId.toString())
        approveModel.toSubscribe(
                statefulService.getYongZhangDetail(approveModel.flatParameters(params))
                        .filter(StateFilter()).flatMap(SimpleFlatMapConverter()),
                SimpleSubscriber(queryAction))
    }

    override fun showData(bean: YongZhangDetailBean) {
        bean as YongZhangDetailBean
        super.showData(bean)

        val userId = bean.userId

        // The elvis operator binds tighter than ==, so userId is compared with the member's uid,
        // or with -1 when nobody is logged in.
        val title = if (userId is Long
                && userId == MemberManager.currentLoginMember?.uid ?: -1) {
            getString(R.string.str_format_approve_title_yongzhang, "我")
        } else {
            getString(R.string.str_format_approve_title_yongzhang, bean.userName)
        }
        tv_approve_title.text = title
        tv_approve_id.text = bean.approveNo ?: "${bean.id}"

        ImageLoaderUtil.getInstance()
                .loadImageCorners(this, approve_avatar_iv, bean.avatar)

        tv_yongzhang_desc.text = bean.reason ?: "无"
        tv_yongzhang_type.text = bean.yongzhangType
        tv_yongzhang_time.text = showFormattedDate(bean.yongzhangTime)
        tv_yongzhang_file_name.text = bean.fileName
        tv_yongzhang_file_number.text = "${bean.fileNumber}"
        // The expression is true for null as well as empty, so both show "无".
        tv_approve_depart.text = if (bean.belongDept?.isEmpty() != false) "无" else bean.belongDept

        // A null or empty attachment list shows the "none" label and hides the list; otherwise the
        // list is shown and its data replaced.
        if (bean.readmeFiles.isNullOrEmpty()) {
            tv_approve_attachment_none.visibility = View.VISIBLE
            rv_approve_attachment.visibility = View.GONE
        } else {
            tv_approve_attachment_none.visibility = View.GONE
            rv_approve_attachment.visibility = View.VISIBLE

            detailAttachmentAdapter.replaceAllData(bean.readmeFiles)
        }

        if (!bean.approvers.isNullOrEmpty()) {
            // 审批人信息列表
            approveAdapter.replaceAllData(bean.approvers)

            // state为1：可审批状态
            if (isApproveMode) {
                // The first approver whose id equals the logged-in uid is used; with no match, the
                // approval and submit views keep their current visibility.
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
                // This flag is only ever set to true here, so one cancelled result marks the whole
                // list as cancelled.
                approveAdapter.isCancelled = true
            }
        }
    }
}

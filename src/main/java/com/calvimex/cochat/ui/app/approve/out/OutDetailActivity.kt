/*
 * Shows the detail page of one outwork approval request: it loads the record by its id, fills the
 * header, time, place and reason fields, and lists attachments, approvers and notes. initView
 * wires the three lists (attachment, approver-state and note lists), then calls refreshData, which
 * sends the outDetail request through approveModel. showData receives the resulting OutDetailBean,
 * writes it into the views and adjusts the approve controls and the cancelled flag. The approver
 * and note adapters and the approve mode flag come from BaseApproveDetailActivity.
 */
package com.calvimex.cochat.ui.app.approve.out

import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.appbase.utils.FileTypeUtils
import com.calvimex.appbase.view.DividerLine2
import com.calvimex.chatbase.bean.FileInfoBean
import com.calvimex.cochat.bean.UploadAttachmentBean
import com.calvimex.cochat.bean.approve.BaseApproveDetailBean
import com.calvimex.cochat.bean.approve.OutDetailBean
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.SimpleFlatMapConverter
import com.calvimex.cochat.ui.app.approve.ApproveDetailAttachmentAdapter
import com.calvimex.cochat.ui.app.approve.BaseApproveDetailActivity
import com.smartcloud.cochat.R
import kotlinx.android.synthetic.main.activity_out_detail.*

import java.math.BigDecimal

class OutDetailActivity : BaseApproveDetailActivity<OutDetailBean>(), View.OnClickListener {

    /**
     * Assigned in initView before anything reads it; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var detailAttachmentAdapter: ApproveDetailAttachmentAdapter

    override fun getLayoutId() = R.layout.activity_out_detail

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)

        detailAttachmentAdapter = ApproveDetailAttachmentAdapter(this)
        detailAttachmentAdapter.onItemClickListener = object : SimpleRvAdapter.OnItemClickListener<Any?> {
            override fun onClick(v: View?, data: Any?, position: Int) {
                // Every attachment item is cast to UploadAttachmentBean, so any other item type
                // throws ClassCastException; the file type passed on is derived from the name
                // alone.
                val attachmentBean = data as UploadAttachmentBean
                startActivity(ResourcesFlusher.downloadShareFileIntent(this@OutDetailActivity, FileInfoBean(
                        attachmentBean.name, attachmentBean.url, FileTypeUtils.getTypeWithFileName(
                        attachmentBean.name), attachmentBean.size)))
            }

        }
        rv_approve_attachment.layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        rv_approve_attachment.adapter = detailAttachmentAdapter

        // With nested scrolling off, this list defers scrolling to its parent instead of handling
        // it itself.
        rv_approve_person_state.run {
            isNestedScrollingEnabled = false
            layoutManager = LinearLayoutManager(context)
            adapter = approveAdapter
        }

        rv_approve_note.run {
            layoutManager = LinearLayoutManager(context)
            adapter = approveNoteAdapter
            isNestedScrollingEnabled = false
            addItemDecoration(DividerLine2().apply {
                paint.color = ContextCompat.getColor(context, R.color.color_dddddd)
                // dp to px, rounded up
                size = BigDecimal((context.resources.displayMetrics.density * 0.1f).toDouble())
                        .setScale(0, BigDecimal.ROUND_UP).toInt()
                // dp values become pixels rounded up. At density 2.625 the 15 dp margin is 39.375,
                // so 40 px. The 0.1 dp divider at density 3.0 is 0.3, so 1 px, which keeps it at
                // least one pixel on any positive density.
                horizontalMarginLeft = BigDecimal((context.resources.displayMetrics.density * 15.0f).toDouble())
                        .setScale(0, BigDecimal.ROUND_UP).toInt()
                horizontalMarginRight = horizontalMarginLeft
            })
        }
        // Data is requested only after every adapter is attached, so showData always finds them
        // set.
        refreshData()
    }

    /**
     * Both the note icon and the note button open the note view; other clicks go to the base
     * handler.
     */
    override fun onClick(v: View?) {
        when (v) {
            iv_approve_note, btn_approve_note -> {
                showNoteView()
            }
            else -> super.onClick(v)
        }
    }

    override fun refreshData() {
        super.refreshData()
        // approveId is sent as the outworkId string; the reply passes StateFilter and
        // SimpleFlatMapConverter before getData handles it with queryAction.
        approveModel.run {
            getData(queryAction, RequestService.getStatefulService(MemberManager.configUrl).getOutDetail(
                    flatParameters(mapOf("outworkId" to approveId.toString()))).filter(com.calvimex.cochat.network.StateFilter()).flatMap(
                    SimpleFlatMapConverter()))
        }
    }

    override fun showData(bean: OutDetailBean) {
        val outDetail = bean as OutDetailBean
        super.showData(outDetail)

        var hasCancelStatus = false
        // The fallback -1 is boxed as an Int, so it fails the Long check below. With no logged-in
        // member, the title therefore uses userName rather than the first-person form.
        val currentUid: Number = MemberManager.currentLoginMember?.uid ?: -1
        val approveId = if (currentUid is Long && currentUid == outDetail.userId) {
            getString(R.string.str_format_approve_title_out, "我")
        } else {
            getString(R.string.str_format_approve_title_out, outDetail.userName)
        }

        // When approveNo is null, the numeric id is shown instead.
        tv_approve_id.text = outDetail.approveNo ?: outDetail.id.toString()
        tv_approve_title.text = approveId
        tv_approve_depart.text = if (outDetail.belongDept.isNullOrEmpty()) "无" else outDetail.belongDept
        ImageLoaderUtil.getInstance().loadImageCorners(this, approve_avatar_iv, outDetail.avatar)
        tv_out_time.text = showFormattedDate(outDetail.startTime)
        tv_out_location.text = outDetail.address
        tv_out_desc.text = outDetail.reason

        // When there are no files the adapter is left unchanged, and only the visibility switches
        // to the placeholder.
        if (!outDetail.readmeFiles.isNullOrEmpty()) {
            tv_approve_attachment_none.visibility = View.GONE
            rv_approve_attachment.visibility = View.VISIBLE
            detailAttachmentAdapter.replaceAllData(outDetail.readmeFiles)
        } else {
            tv_approve_attachment_none.visibility = View.VISIBLE
            rv_approve_attachment.visibility = View.GONE
        }
        if (!outDetail.approvers.isNullOrEmpty()) {
            approveAdapter.replaceAllData(outDetail.approvers)
            // Only in approve mode, and only when the current user is among the approvers with a
            // state other than 1, are the approval and submit views hidden. If the user is absent,
            // both views keep their visibility.
            if (isApproveMode) {
                val approveState = outDetail.approvers.find { it.id == MemberManager.currentLoginMember?.uid }
                if (approveState != null && approveState.state != 1) {
                        view_approve_approval.visibility = View.GONE
                        view_approve_submit.visibility = View.GONE
                }
            }
            // A single approver whose result is "0" marks the adapter cancelled. This code never
            // resets the flag to false.
            hasCancelStatus = outDetail.approvers.any { it.result == "0" }
            if (hasCancelStatus) {
                approveAdapter.isCancelled = true
            }
        }
    }

    /**
     * This fixed type code is handed to the base activity for this kind of request.
     */
    override fun getApproveType(): String {
        return "8"
    }
}

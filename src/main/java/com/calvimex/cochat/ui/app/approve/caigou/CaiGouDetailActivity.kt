/*
 * Shows the detail page of a purchase approval. initView builds the item, attachment, approver and
 * note lists and then calls refreshData, which requests the purchase detail by approveId and hands
 * the response to the base class's queryAction. showData fills the header, the purchase items, the
 * attachments and the approval flow. approveAdapter, approveNoteAdapter, approveModel, approveId
 * and isApproveMode come from BaseApproveDetailActivity, and initView must run before showData
 * because both adapters here are lateinit.
 */
package com.calvimex.cochat.ui.app.approve.caigou

import android.os.Bundle
import android.support.v4.content.ContextCompat
import com.calvimex.cochat.util.ResourcesFlusher
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.calvimex.appbase.network.SimpleSubscriber
import com.calvimex.appbase.utils.FileTypeUtils
import com.calvimex.appbase.utils.TimeUtils
import com.calvimex.appbase.view.DividerLine2
import com.calvimex.chatbase.bean.FileInfoBean
import com.calvimex.cochat.R
import com.calvimex.cochat.bean.UploadAttachmentBean
import com.calvimex.cochat.bean.approve.ApprovePersonStateBean
import com.calvimex.cochat.bean.approve.BaseApproveDetailBean
import com.calvimex.cochat.bean.approve.CaiGouDetailBean
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.SimpleFlatMapConverter
import com.calvimex.cochat.network.StateFilter
import com.calvimex.cochat.ui.app.approve.ApproveDetailAttachmentAdapter
import com.calvimex.cochat.ui.app.approve.BaseApproveDetailActivity

import java.math.BigDecimal

/**
 * 采购审批
 */
class CaiGouDetailActivity : BaseApproveDetailActivity<CaiGouDetailBean>(), View.OnClickListener {
    /**
     * Assigned in initView before refreshData runs; showData reads it, so reaching showData
     * earlier would throw UninitializedPropertyAccessException.
     */
    lateinit var caigouAdapter: ApproveCaiGouDetailAdapter
    lateinit var detailAttachmentAdapter: ApproveDetailAttachmentAdapter
    override fun initView(bundle: Bundle?) {
        super.initView(bundle)
        caigouAdapter = ApproveCaiGouDetailAdapter(this)
        detailAttachmentAdapter = ApproveDetailAttachmentAdapter(this)
        // The listener casts every clicked item to UploadAttachmentBean, so an item of any other
        // type throws ClassCastException.
        detailAttachmentAdapter.onItemClickListener = object : SimpleRvAdapter.OnItemClickListener<Any> {
            override fun onClick(v: View?, data: Any, position: Int) {
                val uploadFile = data as UploadAttachmentBean
                // The file type comes only from the file name's extension via FileTypeUtils, not
                // from the URL.
                val fileInfoBean = FileInfoBean(uploadFile.name,
                        uploadFile.url, FileTypeUtils.getTypeWithFileName(uploadFile.name),
                        uploadFile.size)
                startActivity(ResourcesFlusher.downloadShareFileIntent(this@CaiGouDetailActivity, fileInfoBean))
            }
        }
        val rvDetails: RecyclerView = findViewById(R.id.rv_caigou_detail)
        // Nested scrolling is turned off for this list, as it is for the approver and note lists.
        rvDetails.isNestedScrollingEnabled = false
        rvDetails.layoutManager = LinearLayoutManager(rvDetails.context)
        rvDetails.adapter = caigouAdapter

        val rvAttachments: RecyclerView = findViewById(R.id.rv_approve_attachment)
        // Attachments scroll sideways in a single horizontal row.
        rvAttachments.layoutManager = LinearLayoutManager(rvAttachments.context, LinearLayoutManager.HORIZONTAL, false)
        rvAttachments.adapter = detailAttachmentAdapter

        //审批流程
        val rvApprovers: RecyclerView = findViewById(R.id.rv_approve_person_state)
        rvApprovers.isNestedScrollingEnabled = false
        rvApprovers.layoutManager = LinearLayoutManager(rvApprovers.context)
        rvApprovers.adapter = approveAdapter

        //审批备注
        val rvNotes: RecyclerView = findViewById(R.id.rv_approve_note)
        rvNotes.layoutManager = LinearLayoutManager(rvNotes.context)
        rvNotes.adapter = approveNoteAdapter
        rvNotes.isNestedScrollingEnabled = false
        val itemDecorationHorz = DividerLine2().apply {
            paint.color = ContextCompat.getColor(rvNotes.context, com.smartcloud.cochat.R.color.color_dddddd)
            // The divider thickness is 0.1 dp rounded up to whole pixels, so any positive density
            // gives at least 1 px; at density 2.75, 0.275 rounds up to 1.
            size = BigDecimal((0.1f * rvNotes.context.resources.displayMetrics.density)
                    .toDouble()).setScale(0, BigDecimal.ROUND_UP).toInt()
            // The side margin is 15 dp rounded up; at density 2.75, 41.25 becomes 42 px.
            val margin = BigDecimal((15f * rvNotes.context.resources.displayMetrics.density)
                    .toDouble()).setScale(0, BigDecimal.ROUND_UP).toInt()
            horizontalMarginLeft = margin
            horizontalMarginRight = margin
        }
        rvNotes.addItemDecoration(itemDecorationHorz)
        // Called last, so every adapter is already attached when the data arrives.
        refreshData()
    }

    override fun onClick(v: View?) {
        // A tap on the note icon or the note button opens the note view; every other click goes to
        // the base class.
        if (v == findViewById<ImageView>(R.id.iv_approve_note) || v == findViewById<LinearLayout>(R.id.btn_approve_note)) {
            showNoteView()
        } else {
            super.onClick(v)
        }
    }

    override fun refreshData() {
        super.refreshData()
        val model = approveModel
        val id = approveId
        val statefulService = RequestService.getStatefulService(MemberManager.configUrl)
        // The purchase is looked up by approveId sent as the "purchaseId" string, passed through
        // the model's flatParameters.
        val params = model.flatParameters(mapOf("purchaseId" to id.toString()))
        // Responses pass StateFilter and are then flattened by SimpleFlatMapConverter before
        // reaching queryAction.
        model.toSubscribe(
                statefulService.getCaiGouDetail(params).filter(StateFilter()).flatMap(SimpleFlatMapConverter()),
                SimpleSubscriber(queryAction))
    }

    override fun showData(baseInfo: CaiGouDetailBean) {
        baseInfo as CaiGouDetailBean
        super.showData(baseInfo)
        //设置标题
        val me = baseInfo.userId == MemberManager.currentLoginMember?.uid
        val creatorName = if (me) "我" else baseInfo.userName
        val title = getString(com.smartcloud.cochat.R.string.str_format_approve_title_caigou, creatorName)
        // Falls back to the numeric id when approveNo is null.
        findViewById<TextView>(R.id.tv_approve_id).text = baseInfo.approveNo ?: baseInfo.id.toString()
        findViewById<TextView>(R.id.tv_approve_title).text = title
        // An empty or null department is shown as "无".
        findViewById<TextView>(R.id.tv_approve_depart).text = if (baseInfo.belongDept.isNullOrEmpty()) "无" else baseInfo.belongDept
        ImageLoaderUtil.getInstance().loadImageCorners(this, findViewById(R.id.approve_avatar_iv), baseInfo.avatar)

        findViewById<TextView>(R.id.tv_caigou_reason).text = baseInfo.reason
        // time must not be null here, because !! throws otherwise; it is parsed to a timestamp and
        // shown as yyyy/MM/dd.
        findViewById<TextView>(R.id.tv_caigou_time).text = TimeUtils.LongToString(TimeUtils.getTimestampFromDateFormat(baseInfo.time!!), "yyyy/MM/dd")
        // When details is null or empty, the item adapter keeps whatever it held before.
        if (!baseInfo.details.isNullOrEmpty()) {
            caigouAdapter.replaceAllData(baseInfo.details!!)
        }

        if (!baseInfo.attachements.isNullOrEmpty()) {
            findViewById<TextView>(R.id.tv_approve_attachment_none).visibility = View.GONE
            findViewById<View>(R.id.rv_approve_attachment).visibility = View.VISIBLE
            detailAttachmentAdapter.replaceAllData(baseInfo.attachements!!)
        } else {
            findViewById<TextView>(R.id.tv_approve_attachment_none).visibility = View.VISIBLE
            findViewById<View>(R.id.rv_approve_attachment).visibility = View.GONE
        }

        if (!baseInfo.approvers.isNullOrEmpty()) {
            //显示审批流程
            approveAdapter.replaceAllData(baseInfo.approvers)
            // The current member's node is looked up only in approve mode, by matching the
            // approver id against the logged-in uid.
            var state: ApprovePersonStateBean? = null
            if (isApproveMode) {
                state = baseInfo.approvers.find {
                    it.id == MemberManager.currentLoginMember?.uid
                }
            }
            if (state != null) {
                //审批模式下找到当前人的审批节点，状态不为 1 时隐藏审批操作
                if (state.state != 1) {
                    findViewById<LinearLayout>(R.id.view_approve_approval).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.view_approve_submit).visibility = View.GONE
                }
            }

            //任一节点结果为 "0" 时，标记流程为已取消
            val cancelled = baseInfo.approvers.any {
                it.result == "0"
            }
            if (cancelled) {
                approveAdapter.isCancelled = true
            }
        }
    }

    /**
     * Type code "7" is returned to the base class for this purchase screen.
     */
    override fun getApproveType() = "7"

    override fun getLayoutId() = com.smartcloud.cochat.R.layout.activity_caigou_detail

}

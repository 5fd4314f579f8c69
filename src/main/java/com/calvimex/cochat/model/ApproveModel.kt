package com.calvimex.cochat.model

import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.SimpleSubscriber
import com.calvimex.cochat.bean.approve.ApproveConfigBean
import com.calvimex.cochat.bean.approve.ApproveStateBean
import com.calvimex.cochat.bean.approve.ApproveTypeBean
import com.calvimex.cochat.bean.approve.BaseApproveDetailBean
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.ServerResponse
import com.calvimex.cochat.network.SimpleFlatMapConverter
import com.calvimex.cochat.network.StateFilter

/**
 * Every request goes to the stateful service at MemberManager.configUrl, read at call time.
 */
class ApproveModel : BaseEncryptViewModel() {

    /**
     * 获取审批配置
     */
    fun getApproveConfig(category: String, listener: LiveDataListener<ApproveConfigBean>) {
        toSubscribe(
            RequestService.getStatefulService(MemberManager.configUrl)
                .getApproveConfig(flatParameters(mapOf("category" to category)))
                .flatMap(SimpleFlatMapConverter()),
            SimpleSubscriber(listener)
        )
    }

    /**
     * 获取审批列表
     */
    fun getApproveList(
        param: Map<String, String>,
        listener: LiveDataListener<MutableList<ApproveStateBean>>
    ) {
        toSubscribe(
            RequestService.getStatefulService(MemberManager.configUrl)
                .getApproveList(flatParameters(param))
                .flatMap(SimpleFlatMapConverter()),
            SimpleSubscriber(listener)
        )
    }

    /**
     * 获取审批类型
     */
    fun getApproveType(listener: LiveDataListener<MutableList<ApproveTypeBean>>) {
        toSubscribe(
            RequestService.getStatefulService(MemberManager.configUrl)
                .getApproveType()
                .flatMap(SimpleFlatMapConverter()),
            SimpleSubscriber(listener)
        )
    }

    /**
     * 审批同意/拒绝
     * 备注为空白时不提交 note 参数
     */
    fun postApproveResult(
        businessId: String,
        action: String,
        approveType: String,
        note: String,
        listener: LiveDataListener<ServerResponse<Any>>
    ) {
        // These three fields are always sent. Only the note is optional.
        val mapParam = mutableMapOf<String, String>(
            "businessId" to businessId,
            "action" to action,
            "approveType" to approveType
        )
        // A blank or whitespace-only note is left out entirely. A note that is kept is sent as
        // typed, without trimming.
        if (note.trim().length > 0) mapParam["note"] = note
        // This uses StateFilter instead of SimpleFlatMapConverter, so listener receives the whole
        // ServerResponse rather than just its data.
        toSubscribe(
            RequestService.getStatefulService(MemberManager.configUrl)
                .postApproveResult(flatParameters(mapParam))
                .filter(StateFilter()),
            SimpleSubscriber(listener)
        )
    }

    /**
     * 出差审批申请
     */
    fun submitOut(
        param: Map<String, String>,
        listener: LiveDataListener<ServerResponse<BaseApproveDetailBean>>
    ) {
        // The whole ServerResponse is passed through StateFilter, so the caller can read the
        // returned BaseApproveDetailBean together with the state.
        toSubscribe(
            RequestService.getStatefulService(MemberManager.configUrl)
                .submitApproveOut(flatParameters(param))
                .filter(StateFilter()),
            SimpleSubscriber(listener)
        )
    }
}

/*
 * Approval calls against the stateful service at MemberManager.configUrl. Each method flattens its
 * parameters and builds an Observable. It then either unwraps the payload with
 * SimpleFlatMapConverter or keeps the whole ServerResponse once StateFilter lets it through.
 * Finally it subscribes a SimpleSubscriber around the listener. The later methods all go through
 * request(), and getData, switchLiveData, registerLiveData and load are only other call shapes for
 * it. load reads the listener kept by registerListener, so that call must come first. Request
 * holds an observable and subscribes it only when observe is called.
 */
package com.calvimex.cochat.model

import android.arch.lifecycle.LifecycleOwner
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.appbase.network.SimpleSubscriber
import com.calvimex.cochat.bean.approve.ApproveConfigBean
import com.calvimex.cochat.bean.approve.ApproveStateBean
import com.calvimex.cochat.bean.approve.ApproveTypeBean
import com.calvimex.cochat.bean.approve.BaseApproveDetailBean
import com.calvimex.cochat.bean.approve.FeiYongConfigBean
import com.calvimex.cochat.bean.approve.OtDetailBean
import com.calvimex.cochat.bean.approve.YongZhangConfigBean
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.ServerResponse
import com.calvimex.cochat.network.SimpleFlatMapConverter
import com.calvimex.cochat.network.StateFilter
import io.reactivex.Observable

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
        // The map is sent exactly as given, so the caller decides every key, including paging or
        // filters.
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
        // The map is mutable only so that the optional note entry can be added below.
        val mapParam = mutableMapOf<String, String>(
            "businessId" to businessId,
            "action" to action,
            "approveType" to approveType
        )
        // The check is on the trimmed text, but the note is sent untrimmed. For example, "  ok "
        // is sent as "  ok ".
        if (note.trim().length > 0) mapParam["note"] = note
        // This uses filter, not flatMap, so the listener receives the whole ServerResponse<Any>,
        // and only for replies that StateFilter passes.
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
        // As in postApproveResult, the reply is kept whole. Here it is typed with
        // BaseApproveDetailBean as its payload.
        toSubscribe(
            RequestService.getStatefulService(MemberManager.configUrl)
                .submitApproveOut(flatParameters(param))
                .filter(StateFilter()),
            SimpleSubscriber(listener)
        )
    }

    /**
     * service is a getter, so every call runs getStatefulService again with the current
     * MemberManager.configUrl. A changed configUrl therefore applies from the next request.
     */
    private val service get() = RequestService.getStatefulService(MemberManager.configUrl)

    /** The listener that load() hands its results to. */
    private var registeredListener: LiveDataListener<*>? = null

    /** Subscribes listener to observable. */
    fun <T> request(observable: Observable<T>, listener: LiveDataListener<T>) {
        // No key is passed to toSubscribe here, so these requests cannot be looked up and
        // cancelled later the way searchStorage does with "search".
        toSubscribe(observable, SimpleSubscriber(listener))
    }

    /** Same as request, listener first. */
    fun <T> getData(listener: LiveDataListener<T>, observable: Observable<T>) = request(observable, listener)

    /** Same as request, on the observable. */
    fun <T> Observable<T>.getData(listener: LiveDataListener<T>) = request(this, listener)

    /** Same as request, the reply kept whole once StateFilter lets it through. */
    fun <T> switchLiveData(observable: Observable<ServerResponse<T>>, listener: LiveDataListener<ServerResponse<T>>) =
        request(observable.filter(StateFilter()), listener)

    /** Subscribes a listener made of owner and callback to observable. */
    fun <T> registerLiveData(owner: LifecycleOwner, callback: LiveDataListenerCallback<T>, observable: Observable<T>) =
        request(observable, LiveDataListener(owner, callback))

    /** Keeps the listener that the next load() calls report to. */
    fun registerListener(listener: LiveDataListener<*>) {
        // A later call replaces the earlier listener, and load uses only the latest one. load
        // reads it with an unchecked cast, so this must be set first and its type must match the T
        // of the observable given to load.
        registeredListener = listener
    }

    /** Subscribes the listener kept by registerListener to observable. */
    @Suppress("UNCHECKED_CAST")
    fun <T> load(observable: Observable<T>) = request(observable, registeredListener as LiveDataListener<T>)

    /** Adds a note to an approval. */
    fun submitApproveNote(approveId: String, note: String, listener: LiveDataListener<ServerResponse<Any>>) =
        request(service.submitApproveNote(flatParameters(mapOf("businessId" to approveId, "note" to note))).filter(StateFilter()), listener)

    /** Deletes a note of an approval. */
    fun deleteApproveNote(approveId: String, noteId: String, listener: LiveDataListener<ServerResponse<Any>>) =
        request(service.deleteApproveNote(flatParameters(mapOf("businessId" to approveId, "noteId" to noteId))).filter(StateFilter()), listener)

    /** 加班审批详情 */
    fun getOtDetail(approveId: Long, listener: LiveDataListener<OtDetailBean>) =
        request(service.getOTDetail(flatParameters(mapOf("overtimeId" to approveId.toString()))).filter(StateFilter()).flatMap(SimpleFlatMapConverter()), listener)

    /** 加班审批申请 */
    fun submitOTApprove(listener: LiveDataListener<ServerResponse<Any>>, param: Map<String, String>) =
        request(service.submitApproveOT(flatParameters(param)).filter(StateFilter()), listener)

    /** 出差审批申请 */
    fun submitApproveChuChai(listener: LiveDataListener<ServerResponse<Any>>, param: Map<String, String>) =
        request(service.submitApproveChuChai(flatParameters(param)).filter(StateFilter()), listener)

    /** 采购审批申请 */
    fun submitApproveCaiGou(param: Map<String, String>, listener: LiveDataListener<ServerResponse<Any>>) =
        request(service.submitApproveCaiGou(flatParameters(param)).filter(StateFilter()), listener)

    /** 补卡审批申请 */
    fun submitApproveBudaka(param: Map<String, String>, listener: LiveDataListener<ServerResponse<BaseApproveDetailBean>>) =
        request(service.submitApproveBudaka(flatParameters(param)).filter(StateFilter()), listener)

    /** 费用审批配置 */
    fun getFeiYongConfig(listener: LiveDataListener<FeiYongConfigBean>) =
        request(service.getApproveConfigFeiYong().flatMap(SimpleFlatMapConverter()), listener)

    /** 费用审批申请 */
    fun submitFeiYongApprove(param: Map<String, String>, listener: LiveDataListener<ServerResponse<Any>>) =
        request(service.submitApproveFeiYong(flatParameters(param)).filter(StateFilter()), listener)

    /** 用章审批配置, fetched when observed. */
    val approveConfigYongZhang: Request<YongZhangConfigBean>
        get() = Request(service.getApproveConfigYongZhang().flatMap(SimpleFlatMapConverter()))

    /** 用章审批申请, sent when observed. */
    fun submitApproveYongZhang(param: Map<String, String>): Request<ServerResponse<Any>> =
        Request(service.submitApproveYongZhang(flatParameters(param)).filter(StateFilter()))

    /** A request that starts when a listener observes it. */
    inner class Request<T>(private val observable: Observable<T>) {
        // Each observe call subscribes again, so observing the Request from submitApproveYongZhang
        // twice sends the submission twice. Reading approveConfigYongZhang also builds a new
        // Request and Observable every time.
        fun observe(owner: LifecycleOwner, listener: LiveDataListener<T>) = request(observable, listener)
    }
}

package com.calvimex.cochat.model

import com.android.tools.r8.GeneratedOutlineSupport
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.SimpleSubscriber
import com.calvimex.cochat.bean.NoticeBean
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.SimpleFlatMapConverter

class NoticeModel : BaseEncryptViewModel() {

    /**
     * Fetches the notice list from the configured service; results and errors reach resp through
     * SimpleSubscriber.
     */
    fun getNotice(resp: LiveDataListener<List<NoticeBean>>) {
        val observable = GeneratedOutlineSupport.outline3(RequestService.getStatefulService(MemberManager.configUrl)
            .getNotice())
            .flatMap(SimpleFlatMapConverter())
        toSubscribe(observable, SimpleSubscriber(resp))
    }

}

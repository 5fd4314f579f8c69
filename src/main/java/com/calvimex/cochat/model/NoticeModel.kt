/*
 * View model that fetches the notice list for the current company and delivers it to the listener.
 * It drops responses that fail StateFilter.
 */
package com.calvimex.cochat.model

import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.SimpleSubscriber
import com.calvimex.cochat.bean.NoticeBean
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.SimpleFlatMapConverter
import com.calvimex.cochat.network.StateFilter

class NoticeModel : BaseEncryptViewModel() {

    /**
     * The request takes no parameters, and its base URL comes from MemberManager.configUrl.
     */
    fun getNotice(resp: LiveDataListener<List<NoticeBean>>) {
        val observable = RequestService.getStatefulService(MemberManager.configUrl)
            .getNotice()
            .filter(StateFilter())
            .flatMap(SimpleFlatMapConverter())
        toSubscribe(observable, SimpleSubscriber(resp))
    }

}

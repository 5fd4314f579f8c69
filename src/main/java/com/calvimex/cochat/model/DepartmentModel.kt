/*
 * View model that fetches one department's info by id and passes it to the listener. The id is
 * sent as a decimal string under the departmentId key. Responses that fail StateFilter are dropped
 * before conversion.
 */
package com.calvimex.cochat.model

import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.SimpleSubscriber
import com.calvimex.cochat.bean.CompanyDepartmentInfoBean
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.SimpleFlatMapConverter
import com.calvimex.cochat.network.StateFilter
import java.util.Collections

class DepartmentModel : BaseEncryptViewModel() {

    fun getDepartInfo(departId: Long, listener: LiveDataListener<CompanyDepartmentInfoBean>) {
        // The request targets MemberManager.configUrl, so it goes to whichever company is
        // currently configured.
        val observable = RequestService.getStatefulService(MemberManager.configUrl)
            .getDepartmentInfo(flatParameters(Collections.singletonMap("departmentId", departId.toString())))
            .filter(StateFilter())
            .flatMap(SimpleFlatMapConverter())
        toSubscribe(observable, SimpleSubscriber(listener))
    }

}

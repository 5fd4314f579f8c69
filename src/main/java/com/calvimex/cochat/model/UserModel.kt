package com.calvimex.cochat.model

import com.android.tools.r8.GeneratedOutlineSupport
import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.SimpleSubscriber
import com.calvimex.cochat.bean.CompanyGroupInfoBean2
import com.calvimex.cochat.bean.EmployeeInfoBean
import com.calvimex.cochat.bean.UserInfoBean
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.SimpleFlatMapConverter
import java.util.Collections

class UserModel : BaseEncryptViewModel() {

    /**
     * Looks up a group by its easemob id, sent as "groupImAccount".
     */
    fun getGroupInfo(easemobId: String, listener: LiveDataListener<CompanyGroupInfoBean2>) {
        val observable = GeneratedOutlineSupport.outline3(RequestService.getStatefulService(MemberManager.configUrl)
            .getGroupInfo(flatParameters(Collections.singletonMap("groupImAccount", easemobId))))
            .flatMap(SimpleFlatMapConverter())
        toSubscribe(observable, SimpleSubscriber(listener))
    }

    /**
     * Looks up an employee by easemob id, sent as "imAccount".
     */
    fun getUserInfo(easemobId: String, listener: LiveDataListener<EmployeeInfoBean>) {
        val observable = GeneratedOutlineSupport.outline3(RequestService.getStatefulService(MemberManager.configUrl)
            .getEmployeeInfo(flatParameters(Collections.singletonMap("imAccount", easemobId))))
            .flatMap(SimpleFlatMapConverter())
        toSubscribe(observable, SimpleSubscriber(listener))
    }

    /**
     * The update response is discarded; listener gets the freshly refetched user info. Nothing is
     * stored locally here.
     */
    fun updateUserInfo2(param: Map<String, String>, listener: LiveDataListener<UserInfoBean>) {
        val observable = GeneratedOutlineSupport.outline3(RequestService.getStatefulService(MemberManager.configUrl)
            .updateUserInfo(flatParameters(param)))
            .flatMap {
                GeneratedOutlineSupport.outline3(RequestService.getStatefulService(MemberManager.configUrl).getUserInfo())
                    .flatMap(SimpleFlatMapConverter())
            }
        toSubscribe(observable, SimpleSubscriber(listener))
    }

}

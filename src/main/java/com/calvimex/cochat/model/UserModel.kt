/*
 * View model for user and group data and for login. Most methods are single requests against
 * MemberManager.configUrl that are filtered by StateFilter, converted, then subscribed with the
 * listener. login instead chains three Function classes that share a Ref holding the config.
 */
package com.calvimex.cochat.model

import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.SimpleSubscriber
import com.calvimex.cochat.bean.CompanyGroupInfoBean2
import com.calvimex.cochat.bean.EmployeeInfoBean
import com.calvimex.cochat.bean.UpdateBean
import com.calvimex.cochat.bean.UserConfigBean
import com.calvimex.cochat.bean.UserInfoBean
import com.calvimex.cochat.db.entity.Member
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.SimpleFlatMapConverter
import com.calvimex.cochat.network.StateFilter
import java.util.Collections
import kotlin.jvm.internal.Ref

class UserModel : BaseEncryptViewModel() {

    /**
     * Looks up a group by its IM account id, sent under the groupImAccount key.
     */
    fun getGroupInfo(easemobId: String, listener: LiveDataListener<CompanyGroupInfoBean2>) {
        val observable = RequestService.getStatefulService(MemberManager.configUrl)
            .getGroupInfo(flatParameters(Collections.singletonMap("groupImAccount", easemobId)))
            .filter(StateFilter())
            .flatMap(SimpleFlatMapConverter())
        toSubscribe(observable, SimpleSubscriber(listener))
    }

    /**
     * Looks up an employee by IM account id, sent under the imAccount key.
     */
    fun getUserInfo(easemobId: String, listener: LiveDataListener<EmployeeInfoBean>) {
        val observable = RequestService.getStatefulService(MemberManager.configUrl)
            .getEmployeeInfo(flatParameters(Collections.singletonMap("imAccount", easemobId)))
            .filter(StateFilter())
            .flatMap(SimpleFlatMapConverter())
        toSubscribe(observable, SimpleSubscriber(listener))
    }

    /**
     * The update response body is discarded after StateFilter; the listener receives the refreshed
     * user info from a second request.
     */
    fun updateUserInfo2(param: Map<String, String>, listener: LiveDataListener<UserInfoBean>) {
        val observable = RequestService.getStatefulService(MemberManager.configUrl)
            .updateUserInfo(flatParameters(param))
            .filter(StateFilter())
            .flatMap {
                RequestService.getStatefulService(MemberManager.configUrl).getUserInfo().filter(StateFilter())
                    .flatMap(SimpleFlatMapConverter())
            }
        toSubscribe(observable, SimpleSubscriber(listener))
    }

    /**
     * Logs in by phone and password, then runs the login chain: keeps the config, saves the member
     * (and signs in to chat), saves the company structure; listener gets the logged-in member.
     */
    fun login(phone: String, password: String, listener: LiveDataListener<Member>) {
        // Shared mutable holder, filled by LoginConfigFunction and read by the next two steps, so
        // the flatMap order below must stay as written.
        val beanRef = Ref.ObjectRef<UserConfigBean?>()
        val observable = RequestService.getUserService()
            .login(flatParameters(mapOf("phoneNum" to phone, "password" to password)))
            .filter(StateFilter())
            .flatMap(SimpleFlatMapConverter())
            .flatMap(LoginConfigFunction(beanRef))
            .flatMap(LoginMemberFunction(beanRef))
            .flatMap(LoginCompanyFunction(beanRef))
        toSubscribe(observable, SimpleSubscriber(listener))
    }

    /**
     * Asks the company server for the newest app version; the caller compares it with its own.
     */
    fun checkUpdate(listener: LiveDataListener<UpdateBean>) {
        // The parameter map is empty, but it still passes through flatParameters like the other
        // requests.
        val observable = RequestService.getStatefulService(MemberManager.configUrl)
            .checkUpdate(flatParameters(emptyMap()))
            .filter(StateFilter())
            .flatMap(SimpleFlatMapConverter())
        toSubscribe(observable, SimpleSubscriber(listener))
    }

    /**
     * The groups the user belongs to in the current company.
     */
    fun getGroupList(listener: LiveDataListener<List<CompanyGroupInfoBean2>>) {
        // No parameters; the list comes from the currently configured company URL.
        val observable = RequestService.getStatefulService(MemberManager.configUrl)
            .getGroupList()
            .filter(StateFilter())
            .flatMap(SimpleFlatMapConverter())
        toSubscribe(observable, SimpleSubscriber(listener))
    }
}

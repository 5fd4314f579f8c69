/*
 * Middle step of the UserModel login chain. It copies the chat password from the shared config
 * onto the user info, saves the member and starts a chat login. It then requests the company
 * structure from the config's stateful URL. The chat login runs through a callback and does not
 * block or fail the stream.
 */
package com.calvimex.cochat.model

import com.calvimex.appbase.callback.CommonCallback
import com.calvimex.cochat.base.chat.ChatManager
import com.calvimex.cochat.bean.CompanyStructureBean
import com.calvimex.cochat.bean.UserConfigBean
import com.calvimex.cochat.bean.UserInfoBean
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.SimpleFlatMapConverter
import com.calvimex.cochat.network.StateFilter
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref

class LoginMemberFunction(private val beanRef: Ref.ObjectRef<UserConfigBean?>) : Function<UserInfoBean, ObservableSource<CompanyStructureBean>> {
    override fun apply(bean: UserInfoBean): ObservableSource<CompanyStructureBean> {
        // Must come before saveMember so the stored member carries the password from the config.
        bean.easemobPassword = beanRef.element!!.easeMobPassword
        MemberManager.saveMember(bean)
        // The callback is asynchronous; the structure request below is issued without waiting for
        // this result.
        ChatManager.getInstance().login(bean.easemobAccount, bean.easemobPassword, bean.name, object : CommonCallback<Boolean> {
            override fun onNext(t: Boolean) {
                try {
                    // A false result only prints a stack trace, because the exception is caught at
                    // once and never reaches the RxJava stream.
                    if (!t) {
                        throw Exception("登录环信失败")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
        // Reads the stateful URL from the same shared config, which must already be set.
        return RequestService.getStatefulService(beanRef.element!!.statefulUrl)
            .companyStructure
            .filter(StateFilter())
            .flatMap(SimpleFlatMapConverter()) as ObservableSource<CompanyStructureBean>
    }
}

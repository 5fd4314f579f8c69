/*
 * First step of the UserModel login chain. It keeps the received config, both in the shared ref
 * for the later steps and in preferences as JSON, then requests user info from that config's
 * stateful URL.
 */
package com.calvimex.cochat.model

import com.calvimex.appbase.IApplication
import com.calvimex.appbase.utils.IPreferences
import com.calvimex.appbase.utils.JsonUtil
import com.calvimex.cochat.bean.UserConfigBean
import com.calvimex.cochat.bean.UserInfoBean
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.SimpleFlatMapConverter
import com.calvimex.cochat.network.StateFilter
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import kotlin.jvm.internal.Ref

class LoginConfigFunction(val beanRef: Ref.ObjectRef<UserConfigBean?>) : Function<UserConfigBean, ObservableSource<UserInfoBean>> {
    override fun apply(bean: UserConfigBean): ObservableSource<UserInfoBean> {
        // Must run before the other login functions, since they read beanRef.element with a
        // non-null assertion.
        beanRef.element = bean
        IPreferences.getInstance(IApplication.application).saveStringData("user_config", JsonUtil.toJson(bean))
        // The cast is unchecked, so a different element type only fails later, when the item is
        // used.
        return RequestService.getStatefulService(bean.statefulUrl)
            .userInfo
            .filter(StateFilter())
            .flatMap(SimpleFlatMapConverter()) as ObservableSource<UserInfoBean>
    }
}

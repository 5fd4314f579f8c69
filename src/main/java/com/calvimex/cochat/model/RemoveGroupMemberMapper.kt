/*
 * A flatMap function over a ServerResponse: whatever the reply holds, apply emits the member list
 * given to the constructor as one item, the same list instance each time.
 */
package com.calvimex.cochat.model

import com.calvimex.cochat.bean.CompanyGroupInfoBean
import com.calvimex.cochat.network.ServerResponse
import io.reactivex.Observable
import io.reactivex.functions.Function

// 将移除成员的请求结果转换为被移除的成员列表
class RemoveGroupMemberMapper<in T, out R>(val members: MutableList<CompanyGroupInfoBean.UsersDTO>): Function<ServerResponse<Any>, Observable<MutableList<CompanyGroupInfoBean.UsersDTO>>> {
    override fun apply(it: ServerResponse<Any>): Observable<MutableList<CompanyGroupInfoBean.UsersDTO>> {
        return Observable.just(members)
    }

}

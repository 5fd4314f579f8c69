/*
 * Group chat creation and updates through the stateful service at MemberManager.configUrl. Both
 * methods unwrap the reply into a CompanyGroupInfoBean2 with SimpleFlatMapConverter and hand it to
 * the listener via toSubscribe.
 */
package com.calvimex.cochat.model

import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.SimpleSubscriber
import com.calvimex.appbase.utils.JsonUtil
import com.calvimex.cochat.bean.CompanyGroupInfoBean2
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.SimpleFlatMapConverter

/**
 * 会话的群聊操作相关
 */
class ChatGroupModel: BaseEncryptViewModel() {

    /**
     * 创建群聊
     * @param groupName 群名称
     * @param members 群成员ID
     */
    fun createGroup(groupName: String, members: List<Long>, listener: LiveDataListener<CompanyGroupInfoBean2>){
        // Member ids are first mapped to strings and then passed to JsonUtil.toJson. For example,
        // ids 12 and 34 go out under "users" as the strings "12" and "34".
        toSubscribe(
            RequestService.getStatefulService(MemberManager.configUrl)
                .createGroup(flatParameters(mapOf("group_name" to groupName, "users" to JsonUtil.toJson(members.map { it.toString() }))))
                .flatMap(SimpleFlatMapConverter()),
            SimpleSubscriber(listener)
        )
    }

    /**
     * 更新群聊信息
     */
    fun updateGroupInfo(param: Map<String, String>, listener: LiveDataListener<CompanyGroupInfoBean2>){
        toSubscribe(
            RequestService.getStatefulService(MemberManager.configUrl)
                .updateGroupInfo(flatParameters(param))
                .flatMap(SimpleFlatMapConverter()),
            SimpleSubscriber(listener)
        )
    }
}

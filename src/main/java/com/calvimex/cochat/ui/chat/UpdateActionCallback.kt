package com.calvimex.cochat.ui.chat

import com.calvimex.appbase.network.ErrorMsg
import com.calvimex.appbase.network.LiveDataListenerCallback
import com.calvimex.cochat.base.event.GroupUpdateFinishEvent
import com.calvimex.cochat.bean.CompanyGroupInfoBean2
import com.calvimex.cochat.db.manager.ChatGroupManager
import org.greenrobot.eventbus.EventBus

/**
 * A group's details fetched again: they are stored, and the chat of that group hears
 * GroupUpdateFinishEvent to rebuild its header and reload. A failure keeps what is stored.
 */
class UpdateActionCallback : LiveDataListenerCallback<CompanyGroupInfoBean2> {

    override fun onSuccess(data: CompanyGroupInfoBean2?) {
        if (data != null) {
            ChatGroupManager.saveGroupInfo(data)
            EventBus.getDefault().post(GroupUpdateFinishEvent(data.easemobId))
        }
    }

    override fun onFail(errMsg: ErrorMsg?) {
    }
}

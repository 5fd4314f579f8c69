/*
 * Cloud storage folder calls: create, delete, list and search. Create and delete keep the whole
 * ServerResponse once StateFilter lets it through, while list and search unwrap a
 * CloudStorageBean. searchStorage subscribes under the key "search" in subscriberMap, so the next
 * search can find and dispose the previous one if it is still running.
 */
package com.calvimex.cochat.model

import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.SimpleSubscriber
import com.calvimex.cochat.bean.CloudStorageBean
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.ServerResponse
import com.calvimex.cochat.network.SimpleFlatMapConverter
import com.calvimex.cochat.network.StateFilter

class CloudStorageModel: BaseEncryptViewModel() {

    fun createDir(name: String, parentId: String, listener: LiveDataListener<ServerResponse<Any?>>){
        toSubscribe(
            RequestService.getStatefulService(MemberManager.configUrl)
                .createStorageDir(flatParameters(mapOf("folder_name" to name, "parent_id" to parentId)))
                .filter(StateFilter()),
            SimpleSubscriber(listener)
        )
    }

    fun deleteStorage(id: String, isFolder: Boolean, permanent: Boolean,
                      listener: LiveDataListener<ServerResponse<Any?>>){
        // isFolder picks "folder" or "file", and permanent picks action "2", otherwise "0". For
        // example, deleteStorage(id, false, true) sends type=file and action=2.
        toSubscribe(
            RequestService.getStatefulService(MemberManager.configUrl)
                .deleteFile(flatParameters(mapOf("id" to id,
                    "type" to if (isFolder) "folder" else "file",
                    "action" to if (permanent) "2" else "0")))
                .filter(StateFilter()),
            SimpleSubscriber(listener)
        )
    }

    /**
     * The map is sent as given; the same endpoint also serves searchStorage when it is given
     * keywords.
     */
    fun getDir(param: Map<String, String>, listener: LiveDataListener<CloudStorageBean>){
        toSubscribe(
            RequestService.getStatefulService(MemberManager.configUrl)
                .getStorageDir(flatParameters(param))
                .flatMap(SimpleFlatMapConverter()),
            SimpleSubscriber(listener)
        )
    }

    fun searchStorage(keyword: String, id:String, listener: LiveDataListener<CloudStorageBean>){
        // 取消上一次尚未完成的搜索
        subscriberMap["search"]?.apply {
            // The condition is true only when a disposable exists and is not yet disposed, so a
            // missing or finished search is left alone. Disposing stops the older search from
            // reaching its listener.
            if (disposable?.isDisposed == false) disposable.dispose()
        }
        // The "search" key passed here must match the lookup above, or the next call would not
        // find this search to cancel.
        toSubscribe(
            RequestService.getStatefulService(MemberManager.configUrl)
                .getStorageDir(flatParameters(mapOf("parent_id" to id, "keywords" to keyword)))
                .flatMap(SimpleFlatMapConverter()),
            SimpleSubscriber(listener),
            "search"
        )
    }
}

/*
 * Fetches app information through the user service. Each method builds a request, unwraps the
 * payload with SimpleFlatMapConverter and subscribes a SimpleSubscriber around the caller's
 * listener via toSubscribe. getAppInfo sends the id under the key "imAccount".
 */
package com.calvimex.cochat.model

import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.SimpleSubscriber
import com.calvimex.cochat.bean.AppBean
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.SimpleFlatMapConverter

class AppModel : BaseEncryptViewModel() {


    fun getAppInfo(appImId: String, listener: LiveDataListener<AppBean>) {
        toSubscribe(
            RequestService.getUserService()
                .getAppInfo(flatParameters(mapOf("imAccount" to appImId)))
                .flatMap(SimpleFlatMapConverter()),
            SimpleSubscriber(listener)
        )
    }

    /**
     * 获取应用列表
     */
    fun getApps(listener: LiveDataListener<List<AppBean>>) {
        // getMyApps takes no parameters, so nothing passes through flatParameters here, unlike
        // getAppInfo.
        toSubscribe(
            RequestService.getUserService()
                .getMyApps()
                .flatMap(SimpleFlatMapConverter()),
            SimpleSubscriber(listener)
        )
    }
}

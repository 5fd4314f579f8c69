/*
 * Global registry of ViewModels by page tag. Cancelling a tag removes its entry and disposes each
 * not yet disposed subscriber kept in those models.
 */
package com.calvimex.appbase.network

import java.util.LinkedHashMap

object RequestManager {
    //tag为页面  value存着该页面对应的ViewModel集合
    val modelMap = LinkedHashMap<String, MutableSet<BaseViewModel>>()
    //通过key取消该页面的所有subscriber
    fun cancelAllRequest(key: String) = modelMap.remove(key)?.iterator()?.forEach { model ->
        model.subscriberMap.values?.forEach { it.disposable?.takeUnless {disposable ->
            disposable.isDisposed
        }?.dispose() }
    }


}

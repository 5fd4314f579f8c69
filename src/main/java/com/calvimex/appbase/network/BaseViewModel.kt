/*
 * Runs RxJava requests on the io scheduler and delivers results on the main thread. It keeps
 * tagged subscribers in subscriberMap so that RequestManager can dispose them once
 * setRequestCancelTag has filed this model under a page tag.
 */
package com.calvimex.appbase.network

import android.arch.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.HashMap
import java.util.LinkedHashSet

abstract class BaseViewModel : ViewModel() {

    val subscriberMap = HashMap<String, BaseSubscriber<*>>()

    //在RxJava中加入标记，下次可以取消这个请求
    @Suppress("UNCHECKED_CAST")
    fun <T : BaseViewModel> setRequestCancelTag(tag: String): T {
        var set: MutableSet<BaseViewModel>? = RequestManager.modelMap?.get(tag)
        if (set == null) {
            set = LinkedHashSet()
            RequestManager.modelMap?.put(tag, set)
        }
        // A LinkedHashSet keeps one entry even if the same model is filed twice under a tag.
        set.add(this)
        return this as T
    }

    fun <T> toSubscribe(observable: Observable<T>, subscriber: BaseSubscriber<T>) {
        // With an empty tag the subscriber is never stored, so cancelAllRequest cannot dispose it.
        toSubscribe(observable, subscriber, "")
    }

    fun <T> toSubscribe(observable: Observable<T>, subscriber: BaseSubscriber<T>, tag: String?) {
        observable
            .subscribeOn(Schedulers.io())
            .unsubscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(subscriber)
        if (!tag.isNullOrEmpty()) {
            subscriberMap[tag] = subscriber
        }
    }
}

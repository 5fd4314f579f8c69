/*
 * Turns an RxJava result into LiveData updates: onNext sets listener.data, and onError maps the
 * throwable to an ErrorMsg and sets listener.errorData. A null listener makes both do nothing.
 */
package com.calvimex.appbase.network

import android.arch.lifecycle.MutableLiveData
import com.calvimex.appbase.IApplication
import com.calvimex.appbase.R
import com.google.gson.JsonSyntaxException
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

/**
 * 通过LiveData回传结果和错误信息
 */
open class SimpleSubscriber<T : Any?>(private var listener: LiveDataListener<T>?) :
    BaseSubscriber<T>() {

    fun getString(resId: Int): String = IApplication.application.getString(resId)

    override fun onError(e: Throwable) {
        val msg = ErrorMsg()
        // Order matters here: SocketTimeoutException, ConnectException and UnknownHostException
        // are all IOExceptions, so they must be tested before the general IOException branch,
        // which keeps the raw message with code -1.
        if (e is SocketTimeoutException) {
            msg.code = 0
            msg.msg = getString(R.string.err_network)
        } else if (e is JsonSyntaxException || e is IllegalStateException) {
            msg.code = 0
            msg.msg = getString(R.string.err_json_parse)
        } else if (e is ConnectException || e is UnknownHostException){
            msg.code = 0
            msg.msg = getString(R.string.err_connection)
        } else if (e is IOException && e.message?.contains("unexpected end of stream") == true){
            msg.code = 0
            msg.msg = getString(R.string.err_connection)
        } else if (e is IOException) {
            msg.code = -1
            msg.msg = e.message ?: ""
        } else if (e is HttpExceptions) {
            msg.code = e.exceptionsBean.code
            msg.msg = e.exceptionsBean.message
        } else if (e is ToastException) {
            msg.code = 0
            msg.msg = e.msg
        } else if (e is CommonWithCodeException) {
            msg.code = e.code
            msg.msg = e.msg
            // For example, CommonWithCodeException(401, any text) ends as code 401 with the
            // token-invalid text, and an InvalidTokenEvent is posted on the default EventBus.
            if (401 == msg.code) {
                msg.msg = getString(R.string.err_token_invalid)
                //发出事件 让其他页面通过事件监听来处理
                EventBus.getDefault().post(InvalidTokenEvent())
            }
        } else {
            msg.code = -1
            msg.msg = e.message ?: ""
        }
        e.printStackTrace()
        // LiveData's value setter needs the main thread, which toSubscribe ensures by observing on
        // the main thread.
        listener?.errorData?.value = msg
    }

    override fun onNext(o: T) {
        listener?.data?.value = o
    }
}

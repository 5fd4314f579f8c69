package com.calvimex.appbase.network

/**
 * 带错误码和错误信息的异常，在SimpleSubscriber.onError中按code处理
 */
class CommonWithCodeException(val code: Int, val msg: String) : RuntimeException()

package com.calvimex.appbase.network

/**
 * 需要Toast提示时使用，msg作为错误信息
 */
class ToastException(code: Int, val msg: String) : RuntimeException()//最后是会走onError 这里不需要向下面调用传code

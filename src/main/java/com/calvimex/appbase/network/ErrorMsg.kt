/*
 * Code and text of a failure, as SimpleSubscriber posts to errorData.
 */
package com.calvimex.appbase.network

data class ErrorMsg(var code: Int = -1, var msg: String = "")

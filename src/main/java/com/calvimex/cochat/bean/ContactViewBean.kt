/*
 * Wraps a department or contact payload with its numeric type code.
 */
package com.calvimex.cochat.bean

data class ContactViewBean(val type:Int,val data:Any){
    companion object {
        const val TYPE_DEPARTMENT = 10
        const val TYPE_CONTACT = 11
    }
}

/*
 * Tags an untyped payload as a contact, chat group, chat record or department.
 */
package com.calvimex.cochat.bean

data class SearchBean(val type:Int,val data:Any){
    companion object{
        const val TYPE_CONTACT = 0
        const val TYPE_CHAT_GROUP = 1
        const val TYPE_CHAT_RECORD = 2
        const val TYPE_DEPARTMENT = 3
    }
}

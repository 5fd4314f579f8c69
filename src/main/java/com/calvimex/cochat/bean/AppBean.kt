/*
 * Gson-mapped record of one app, where the JSON field conversationLogo fills appMessageLogo. The
 * companion holds integer labels 0 to 4 for app kinds, from TYPE_NORMAL to TYPE_ATTENDANCE.
 */
package com.calvimex.cochat.bean

import com.google.gson.annotations.SerializedName

/**
 *app详情bean
 */
data class AppBean(
    var id:Long,
    var appId:String,
    var appName:String,
    var appUrl:String?=null,
    @SerializedName("conversationLogo")
    var appMessageLogo:String?=null,
    var appLogo:String?=null,
    var appType:Int,
    var linkType:Int,
    var appImAccount:String,//app账号

    var isCommonApp:Boolean=false,//是否常用应用

){
    companion object{
        const val TYPE_NORMAL = 0//普通应用
        const val TYPE_FILE = 1
        const val TYPE_NOTICE = 2//公告通知
        const val TYPE_APPROVE = 3//审批应用
        const val TYPE_ATTENDANCE = 4//协同云签到

    }
}

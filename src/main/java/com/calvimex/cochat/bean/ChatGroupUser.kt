package com.calvimex.cochat.bean

import com.google.gson.annotations.SerializedName

/**
 *聊天界面群成员bean
 */
data class ChatGroupUser(
    /**access	整型	Y	群成员权限	*/
    @SerializedName("access")
    var access:Int,
    /** groupId 长整型 Y 群Id*/
    @SerializedName("groupId")
    var groupId:Long,
    /**name	字符串	Y	群成员姓名	*/
    @SerializedName("name")
    var name: String,
    /**noteName	字符串	N	群成员备注姓名	*/
    @SerializedName("noteName")
    var noteName: String?,
    /**uid	长整型	Y	群成员Uid	*/
    @SerializedName("uid")
    var uid: Long
)

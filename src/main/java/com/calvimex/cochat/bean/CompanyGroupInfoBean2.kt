/*
 * Holds a company chat group decoded by Gson. Several JSON keys differ from the property names:
 * chatGroupUsers fills users, imId fills easemobId and img fills avatar. Each other key matches
 * its property name.
 */
package com.calvimex.cochat.bean

import com.google.gson.annotations.SerializedName

data class CompanyGroupInfoBean2(
        @SerializedName("adminUid")
        var adminUid:Long,
        @SerializedName("chatGroupUsers")
        var users:List<ChatGroupUser>?,
        @SerializedName("companyId")
        var companyId:Long,
        @SerializedName("content")
        var content:String?,
        @SerializedName("createUid")
        var createUid:Long?,
        @SerializedName("id")
        var id:Long,
        @SerializedName("imId")
        var easemobId:String,
        @SerializedName("img")
        var avatar:String?,
        @SerializedName("name")
        var name:String,
        @SerializedName("type")
        var type:Int
)

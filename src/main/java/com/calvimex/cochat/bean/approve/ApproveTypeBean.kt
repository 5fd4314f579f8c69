/*
 * Maps one approval type entry from JSON through Gson; only category and name are nullable, and id
 * and isEnable are Strings.
 */
package com.calvimex.cochat.bean.approve

import com.google.gson.annotations.SerializedName

data class ApproveTypeBean(

    @SerializedName("category")
    var category : String?,

    @SerializedName("id")
    var id : String ,

    @SerializedName("isEnable")
    var isEnable : String ,

    @SerializedName("itemType")
    var itemType : Long ,

    @SerializedName("name")
    var name :String?

)

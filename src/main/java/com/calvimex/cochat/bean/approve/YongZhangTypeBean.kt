/*
 * Gson model mapping name and type from the JSON keys sealName and sealType.
 */
package com.calvimex.cochat.bean.approve

import com.google.gson.annotations.SerializedName

data class YongZhangTypeBean(
    @SerializedName("id")
    var id: Long,
    @SerializedName("sealName")
    var name: String,
    @SerializedName("sealType")
    var type: Int
)

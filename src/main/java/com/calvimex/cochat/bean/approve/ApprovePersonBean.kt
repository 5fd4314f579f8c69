/*
 * Open person bean with id defaulting to -1L and name and avatar to empty strings, both nullable.
 */
package com.calvimex.cochat.bean.approve

import com.google.gson.annotations.SerializedName

open class ApprovePersonBean(
    @SerializedName("id")
    var id: Long = -1L,

    @SerializedName("name")
    var name: String? = "",

    @SerializedName("img")
    var avatar: String? = ""
)

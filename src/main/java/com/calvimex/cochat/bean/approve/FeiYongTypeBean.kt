/*
 * Holds one expense type read by Gson, with JSON expenseName and expenseType filling name and
 * type.
 */
package com.calvimex.cochat.bean.approve

import com.google.gson.annotations.SerializedName

data class FeiYongTypeBean(
    @SerializedName("id")
    var id: Long,
    @SerializedName("expenseName")
    var name: String,
    @SerializedName("expenseType")
    var type: Int

)

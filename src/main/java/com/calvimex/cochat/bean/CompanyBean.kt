package com.calvimex.cochat.bean

import com.google.gson.annotations.SerializedName

/**
 * One company of the user (stateful/V1/companies); domain + path is that company's server.
 */
data class CompanyBean(
    @SerializedName("id")
    var id: Long,
    @SerializedName("name")
    var name: String,
    @SerializedName("path")
    var path: String,
    @SerializedName("domain")
    var domain: String
)

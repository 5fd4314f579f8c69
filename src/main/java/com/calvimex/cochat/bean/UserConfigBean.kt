/*
 * Holds a user's configuration as Gson reads it from JSON, with keys such as curSelectedCompanyId
 * and phoneNum renamed to currentCompanyId and phone.
 */
package com.calvimex.cochat.bean

import com.google.gson.annotations.SerializedName

/**
 * statefulUrl is rebuilt on every read, so domain "d" and companyPath "/p" give "d/p/", and edits
 * to either var show at once.
 */
data class UserConfigBean(
        @SerializedName("companyPath")
        var companyPath: String,

        @SerializedName("curSelectedCompanyId")
        var currentCompanyId: Long,

        @SerializedName("curSelectedCompanyName")
        var currentCompanyName: String,

        @SerializedName("domain")
        var domain: String,

        @SerializedName("easeMobAccount")
        var easeMobAccount: String,

        @SerializedName("easeMobPassword")
        var easeMobPassword: String,

        @SerializedName("phoneNum")
        var phone: String,

        @SerializedName("userId")
        var id: Long
) {
    // 有状态接口
    val statefulUrl get() = "$domain$companyPath/"
}

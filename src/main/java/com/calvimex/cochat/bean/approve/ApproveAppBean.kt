/*
 * Pairs an Int type code with an app name and an Int logo.
 */
package com.calvimex.cochat.bean.approve

data class ApproveAppBean(
    var type: Int,
    var appName: String,
    var appLogo: Int
)

/*
 * Holds one attendance rule read from JSON by Gson, with each property bound through
 * @SerializedName to a key that sometimes differs from its Kotlin name, such as ruleCheckInSta for
 * onWorkRange. The companion object adds integer codes: one set for clock status and one pair for
 * the range flag.
 */
package com.calvimex.cochat.bean.attendance

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these properties by reflection, so a non-null type here does not guarantee a value
 * when the JSON key is missing.
 */
data class AttendanceRuleBean(
    @SerializedName("allow") var allow: Int?,
    @SerializedName("clockInList") var clockInList: List<AttendanceClockBean>,
    @SerializedName("clockInTypes") var type: Int,
    @SerializedName("isWorkDays") var isWorkDays: Int?,
    @SerializedName("ruleCheckInTime") var ruleCheckInTime: String?,
    @SerializedName("ruleCheckOutTime") var ruleCheckOutTime: String?,
    @SerializedName("ruleCheckInTimeL") var ruleCheckInTimeL: Long?,
    @SerializedName("ruleCheckOutTimeL") var ruleCheckOutTimeL: Long?,
    @SerializedName("ruleCheckInSta") var onWorkRange: Long,
    @SerializedName("ruleCheckInEnd") var onWorkRangeEnd: Long,
    @SerializedName("ruleCheckOutSta") var offWorkRange: Long,
    @SerializedName("ruleCheckOutEnd") var offWorkRangeEnd: Long,
    @SerializedName("ruleOverTimeStaL") var overtimeStartL: Long?,
    @SerializedName("ruleOverTimeAllow") var allowOvertime: Int?,
    @SerializedName("serverTime") var serverTime: Long,
    @SerializedName("recheckinNo") var approveOnId: Long = -1L,
    @SerializedName("recheckoutNo") var approveOffId: Long = -1L,
    @SerializedName("isInside") var isInAttendanceRange: Int,
) {

    /**
     * Status codes run from 0 to 6, each a distinct Int.
     */
    companion object {
        const val RULE_UNDEFINED = 0

        /// 正常
        const val RULE_ON_TIME = 1

        /// 迟到
        const val RULE_LATE = 2

        const val RULE_OFF = 3

        /// 早退
        const val RULE_LEAVE_EARLY = 4

        ///	加班
        const val RULE_OT = 5

        ///	非考勤时间段内
        const val RULE_OUTSIDE = 6


        /**
         * Range flag values, 0 for off and 1 for on.
         */
        const val ATTENDANCE_RANGE_OFF = 0
        const val ATTENDANCE_RANGE_ON = 1
    }

}

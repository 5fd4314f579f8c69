/*
 * Gson model of a clock-in date and its status.
 */
package com.calvimex.cochat.bean.attendance

import com.google.gson.annotations.SerializedName

data class AttendanceCalendarBean(
    @SerializedName("clockinDate")
    var date: String,
    @SerializedName("clockinStatus")
    var status: Int
) {
    /**
     * Here 1 means normal and 0 error, unlike AttendanceClockBean, where 0 is normal.
     */
    companion object {
        const val STATUS_NORMAL = 1;
        const val STATUS_ERROR = 0;
    }
}

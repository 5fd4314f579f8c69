/*
 * Gson model of one clock-in record, with companion codes for status, clock type and detail-page
 * kind. Because the class has a no-arg constructor, property initializers such as -1 survive when
 * a key is missing from the JSON. showTitle and showType have no SerializedName, but Gson still
 * maps them by field name.
 */
package com.calvimex.cochat.bean.attendance

import com.google.gson.annotations.SerializedName

class AttendanceClockBean {
    companion object {
        /**
         * 0 正常, 1 加班, 2 迟到, 3 较早, 5 补卡
         */
        const val STATUS_NORMAL = 0
        const val STATUS_OT = 1
        const val STATUS_LATE = 2
        const val STATUS_TOO_EARLY = 3
        /**
         * No code 4 is defined, so a 4 from the server matches none of these.
         */
        const val STATUS_BUKA = 5

        /**
         * 0 上班打卡, 1 下班打卡, 2 外出打卡, 3 缺卡补卡
         */
        const val CLOCK_TYPE_ON = 0
        const val CLOCK_TYPE_OFF = 1
        const val CLOCK_TYPE_OUT = 2
        const val CLOCK_TYPE_QUEKA = 3


        /**
         * 常量,当前详情页的类型
         * 100 上班正常, 101 上班缺卡, 110 下班正常, 111 下班缺卡, 120 外出, 130 补卡
         */
        const val SHOW_TYPE_ON_NORMAL = 100
        /**
         * The tens digit follows CLOCK_TYPE (0 on, 1 off, 2 out, 3 QUEKA) and units 1 marks QUEKA,
         * so 111 is off-work QUEKA and 130 is BUKA.
         */
        const val SHOW_TYPE_ON_QUEKA = 101
        const val SHOW_TYPE_OFF_NORMAL = 110
        const val SHOW_TYPE_OFF_QUEKA = 111
        const val SHOW_TYPE_OUT = 120
        const val SHOW_TYPE_BUKA = 130
    }


    @SerializedName("address")
    var address: String? = ""

    @SerializedName("clockinDate")
    var clockInDate: String? = ""

    @SerializedName("clockinStatus")
    var clockInStatus: Int = -1

    @SerializedName("createTime")
    var createTime: String = ""

    @SerializedName("id")
    var id: Long? = -1

    @SerializedName("isWorkDay")
    var isWorkDay: Int = -1

    @SerializedName("lat")
    var lat: String = ""

    @SerializedName("lng")
    var lng: String = ""

    @SerializedName("type")
    var type: Int = -1

    @SerializedName("userId")
    var userId: Long = -1

    @SerializedName("memo")
    var memo: String? = ""

    @SerializedName("examineId")
    var examineId: Long? = -1

    /** 表头标题  */
    var showTitle: String = ""

    /** 标识当前是什么类型的详情 ,对应companion里的SHOW_TYPE常量  */
    var showType = 0
}

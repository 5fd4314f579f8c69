package com.calvimex.cochat.bean.attendance

//本地用的bean, 集合
class AttendanceDetailShowBean {
    /** 打卡数据  */
    var data:AttendanceClockBean ?= null


    /**
     * -1 means unset here and in the range and server-time fields below.
     */
    var showType = -1

    /** 代表上班可打卡 开始范围  */
    var onWorkRange:Long = -1

    /** 代表上班可打卡 结束范围  */
    var onWorkRangeEnd:Long = -1

    /** 代表下班可打卡 开始范围  */
    var offWorkRange:Long = -1

    /** 代表下班可打卡 结束范围  */
    var offWorkRangeEnd:Long = -1

    /** 服务器的时间  */
    var serverTime:Long = -1

    var ruleCheckInTime = ""
    var ruleCheckOutTime =""
}

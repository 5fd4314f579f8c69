/*
 * Attendance calls against the stateful service at MemberManager.configUrl: the month calendar,
 * one day's record, and clocking in or out. Each method flattens its parameters, unwraps the
 * payload with SimpleFlatMapConverter and delivers it to the caller's listener through toSubscribe
 * with a SimpleSubscriber.
 */
package com.calvimex.cochat.model

import com.calvimex.appbase.network.LiveDataListener
import com.calvimex.appbase.network.SimpleSubscriber
import com.calvimex.cochat.bean.attendance.AttendanceCalendarBean
import com.calvimex.cochat.bean.attendance.AttendanceClockBean
import com.calvimex.cochat.bean.attendance.AttendanceRuleBean
import com.calvimex.cochat.db.manager.MemberManager
import com.calvimex.cochat.network.RequestService
import com.calvimex.cochat.network.SimpleFlatMapConverter

class AttendanceModel : BaseEncryptViewModel() {


    /**
     * 考勤打卡日历
     */
    fun getAttendanceCalendar(date: String, listener: LiveDataListener<List<AttendanceCalendarBean>>) {
        // The date string is sent unchanged under "date". Its format is not checked or converted
        // here.
        toSubscribe(
            RequestService.getStatefulService(MemberManager.configUrl)
                .getAttendanceCalendar(flatParameters(mapOf("date" to date)))
                .flatMap(SimpleFlatMapConverter()),
            SimpleSubscriber(listener)
        )
    }

    /**
     * 考勤打卡详情
     */
    fun getAttendanceHistory(date: String, listener: LiveDataListener<AttendanceRuleBean>) {
        // This sends the same "date" key as the calendar call, but the reply is unwrapped as a
        // single AttendanceRuleBean rather than a list.
        toSubscribe(
            RequestService.getStatefulService(MemberManager.configUrl)
                .getAttendanceHistory(flatParameters(mapOf("date" to date)))
                .flatMap(SimpleFlatMapConverter()),
            SimpleSubscriber(listener)
        )
    }

    /**
     * 上班签到/下班签退
     */
    fun startAttendance(param: Map<String, String>, listener: LiveDataListener<AttendanceClockBean>) {
        // The map is sent exactly as given, so nothing is added or validated before the request.
        toSubscribe(
            RequestService.getStatefulService(MemberManager.configUrl)
                .startAttendance(flatParameters(param))
                .flatMap(SimpleFlatMapConverter()),
            SimpleSubscriber(listener)
        )
    }

}

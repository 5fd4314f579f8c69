package com.calvimex.cochat.bean.attendance;

/**
 * 考勤明细bean
 */
public class AttendanceDetailBean {
}

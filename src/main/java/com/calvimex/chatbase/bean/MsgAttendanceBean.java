/*
 * Holds one attendance clock record: the clock time as a string and an integer clock type whose
 * codes are not interpreted here.
 */
package com.calvimex.chatbase.bean;

public class MsgAttendanceBean {
    public String clockTime;
    public int clockType;

    public String getClockTime() {
        return clockTime;
    }

    public int getClockType() {
        return clockType;
    }

    public void setClockTime(String clockTime) {
        this.clockTime = clockTime;
    }

    public void setClockType(int clockType) {
        this.clockType = clockType;
    }
}

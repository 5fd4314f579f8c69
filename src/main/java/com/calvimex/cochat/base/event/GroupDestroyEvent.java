/*
 * Event for a destroyed group, carrying its easemobId and an int reason.
 */
package com.calvimex.cochat.base.event;

public class GroupDestroyEvent {
    public String easemobId;
    public int reason;

    public GroupDestroyEvent(String easemobId, int reason) {
        this.easemobId = easemobId;
        this.reason = reason;
    }
}

/*
 * Event carrying the easemobId of a group whose update has finished.
 */
package com.calvimex.cochat.base.event;

public class GroupUpdateFinishEvent {
    public String easemobId;

    public GroupUpdateFinishEvent(String easemobId) {
        this.easemobId = easemobId;
    }
}

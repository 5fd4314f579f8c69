/*
 * Event carrying the easemobId of a group to be updated.
 */
package com.calvimex.cochat.base.event;

public class GroupUpdateEvent {

    public String easemobId;

    public GroupUpdateEvent(String easemobId) {
        this.easemobId = easemobId;
    }
}

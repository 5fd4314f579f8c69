/*
 * Event naming, by DIR_ID, the storage directory whose contents changed.
 */
package com.calvimex.cochat.base.event;

public class CloudStorageChangeEvent {
    public final String DIR_ID;

    public CloudStorageChangeEvent(String DIR_ID) {
        this.DIR_ID = DIR_ID;
    }
}

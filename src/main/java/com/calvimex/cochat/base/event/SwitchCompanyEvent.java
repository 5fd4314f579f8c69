/*
 * Company switch signal; instances carry no fields, so listeners learn only that a switch
 * happened.
 */
package com.calvimex.cochat.base.event;

public class SwitchCompanyEvent {
    public SwitchCompanyEvent(long newCompanyId, long previousId) {
    }
}

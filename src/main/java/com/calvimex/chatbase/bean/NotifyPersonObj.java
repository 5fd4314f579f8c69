/*
 * Wraps the list of notified persons that ConversationObj reads from a message's NotifyPerson
 * attribute; when the list is null, nobody is checked.
 */
package com.calvimex.chatbase.bean;

import java.util.List;

public class NotifyPersonObj {
    public List<NotifyPerson> beNotifyPersons;

    public List<NotifyPerson> getBeNotifyPersons() {
        return beNotifyPersons;
    }

    public void setBeNotifyPersons(List<NotifyPerson> beNotifyPersons) {
        this.beNotifyPersons = beNotifyPersons;
    }
}

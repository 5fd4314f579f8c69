// Stands in for the chat SDK (com.hyphenate): the content of a message; each kind says how it is copied.
package com.hyphenate.chat;

public abstract class EMMessageBody {
    /** A copy for another account's store, so that changes on one side stay there. */
    abstract EMMessageBody copy();
}

// Stands in for the chat SDK (com.hyphenate): hears the messages that arrive for the signed-in account.
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

public interface EMMessageListener {
    /** Messages other than commands, delivered on the main thread. */
    void onMessageReceived(List<EMMessage> messages);

    /** Command messages (type CMD), delivered on the main thread. */
    default void onCmdMessageReceived(List<EMMessage> messages) {
    }
}

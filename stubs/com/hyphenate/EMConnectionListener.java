// Stands in for the chat SDK (com.hyphenate): sign-in state of the client.
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    /** errorCode is one of EMError, e.g. USER_LOGIN_ANOTHER_DEVICE. */
    void onDisconnected(int errorCode);
}

// Stands in for the chat SDK (com.hyphenate): the client of InProcessChatServer. Sign-in is a plain stand-in:
// any non-empty account and password sign in. Callbacks come on the main thread.
package com.hyphenate.chat;

import android.content.Context;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager(this);
    private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<>();
    private volatile String currentUser;
    Context appContext;

    public static EMClient getInstance() {
        return INSTANCE;
    }

    public void init(Context context, EMOptions options) {
        appContext = context.getApplicationContext();
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public void login(String userName, String password, EMCallBack callback) {
        if (userName == null || userName.isEmpty() || password == null || password.isEmpty()) {
            boolean noName = userName == null || userName.isEmpty();
            InProcessChatServer.onMain(() -> callback.onError(noName ? EMError.INVALID_USER_NAME : EMError.INVALID_PASSWORD,
                    noName ? "empty account" : "empty password"));
            return;
        }
        currentUser = userName;
        // a sign-in reads the conversations afresh from the store, each with only its latest message loaded
        for (EMConversation conversation : InProcessChatServer.conversationsOf(userName).values()) {
            conversation.unload();
        }
        InProcessChatServer.onMain(() -> {
            callback.onSuccess();
            for (EMConnectionListener listener : connectionListeners) {
                listener.onConnected();
            }
        });
    }

    public void logout(boolean unbindToken) {
        currentUser = null;
    }

    public void logout(boolean unbindToken, EMCallBack callback) {
        logout(unbindToken);
        if (callback != null) {
            InProcessChatServer.onMain(callback::onSuccess);
        }
    }

    public String getCurrentUser() {
        return currentUser;
    }

    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    public void addConnectionListener(EMConnectionListener listener) {
        if (!connectionListeners.contains(listener)) {
            connectionListeners.add(listener);
        }
    }

    public void removeConnectionListener(EMConnectionListener listener) {
        connectionListeners.remove(listener);
    }

    void disconnected(int errorCode) {
        for (EMConnectionListener listener : connectionListeners) {
            listener.onDisconnected(errorCode);
        }
    }

    /** The device's Huawei push token; the in-process server pushes nothing to devices, so it only keeps it. */
    private String hmsPushToken;

    public void sendHMSPushTokenToServer(String token) {
        hmsPushToken = token;
    }
}

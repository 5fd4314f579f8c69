// Stands in for the chat SDK (com.hyphenate): the signed-in account's messages and conversations, read from and
// written to InProcessChatServer. Sending stores the message, hands it to the server and tells its callback.
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {
    private final EMClient client;
    private final List<EMMessageListener> messageListeners = new CopyOnWriteArrayList<>();

    EMChatManager(EMClient client) {
        this.client = client;
    }

    public void addMessageListener(EMMessageListener listener) {
        if (!messageListeners.contains(listener)) {
            messageListeners.add(listener);
        }
    }

    public void removeMessageListener(EMMessageListener listener) {
        messageListeners.remove(listener);
    }

    void notifyReceived(List<EMMessage> messages) {
        List<EMMessage> chat = new ArrayList<>();
        List<EMMessage> commands = new ArrayList<>();
        for (EMMessage message : messages) {
            (message.getType() == EMMessage.Type.CMD ? commands : chat).add(message);
        }
        for (EMMessageListener listener : messageListeners) {
            if (!chat.isEmpty()) {
                listener.onMessageReceived(chat);
            }
            if (!commands.isEmpty()) {
                listener.onCmdMessageReceived(commands);
            }
        }
    }

    /**
     * Stores the message in the sender's conversation (commands are not stored) as INPROGRESS, then on the main
     * thread hands it to the server, marks it SUCCESS and tells its status callback. It fails when nobody is
     * signed in, when the server cannot be reached, when it has no recipient, when its voice file is missing, or when the sender is not a member of
     * the group it is sent to.
     */
    public void sendMessage(EMMessage message) {
        String me = client.getCurrentUser();
        if (message.from == null) {
            message.from = me;
        }
        message.direct = EMMessage.Direct.SEND;
        if (me == null || message.to == null) {
            fail(message, me == null ? EMError.USER_NOT_LOGIN : EMError.MESSAGE_INVALID, me == null ? "not signed in" : "no recipient");
            return;
        }
        message.status = EMMessage.Status.INPROGRESS;
        if (message.getType() != EMMessage.Type.CMD) {
            conversationOf(me, message, true).insertMessage(message);
        }
        InProcessChatServer.onMain(() -> {
            if (!InProcessChatServer.isReachable()) {
                fail(message, EMError.SERVER_NOT_REACHABLE, "server not reachable");
                return;
            }
            if (message.getChatType() != EMMessage.ChatType.Chat && !InProcessChatServer.isGroupMember(message.to, me)) {
                fail(message, EMError.GROUP_NOT_JOINED, "not a member of " + message.to);
                return;
            }
            if (message.body instanceof EMFileMessageBody) {
                EMFileMessageBody file = (EMFileMessageBody) message.body;
                try {
                    File upload = new File(InProcessChatServer.uploadDir(), message.msgId + "_" + file.fileName);
                    copy(file.localUrl, upload);
                    file.remoteUrl = upload.getPath();
                } catch (IOException e) {
                    fail(message, EMError.MESSAGE_INVALID, "attachment not sent: " + e.getMessage());
                    return;
                }
            }
            message.status = EMMessage.Status.SUCCESS;
            InProcessChatServer.deliver(message);
            if (message.callback != null) {
                message.callback.onSuccess();
            }
        });
    }

    private void fail(EMMessage message, int code, String error) {
        message.status = EMMessage.Status.FAIL;
        if (message.callback != null) {
            InProcessChatServer.onMain(() -> message.callback.onError(code, error));
        }
    }

    public EMConversation getConversation(String id) {
        String me = client.getCurrentUser();
        return me == null ? null : InProcessChatServer.conversation(me, id, null, false);
    }

    public EMConversation getConversation(String id, EMConversation.EMConversationType type, boolean createIfNotExists) {
        String me = client.getCurrentUser();
        return me == null || id == null ? null : InProcessChatServer.conversation(me, id, type, createIfNotExists);
    }

    /**
     * The signed-in account's conversations. The first load after a sign-in syncs the account, as a chat service
     * does once the app has its session: the commands sent while it was away then reach the listeners, in order.
     */
    public Map<String, EMConversation> getAllConversations() {
        String me = client.getCurrentUser();
        List<EMMessage> commands = me == null ? new ArrayList<>() : InProcessChatServer.takeCommands(me);
        if (!commands.isEmpty()) {
            InProcessChatServer.onMain(() -> notifyReceived(commands));
        }
        return me == null ? new LinkedHashMap<>() : new LinkedHashMap<>(InProcessChatServer.conversationsOf(me));
    }

    public boolean deleteConversation(String id, boolean deleteMessages) {
        String me = client.getCurrentUser();
        return me != null && InProcessChatServer.conversationsOf(me).remove(id) != null;
    }

    public EMMessage getMessage(String msgId) {
        for (EMConversation conversation : getAllConversations().values()) {
            EMMessage message = conversation.getMessage(msgId);
            if (message != null) {
                return message;
            }
        }
        return null;
    }

    /** Replaces the stored message with the same id in its conversation; false when it is not stored. */
    public boolean updateMessage(EMMessage message) {
        String me = client.getCurrentUser();
        EMConversation conversation = me == null ? null : conversationOf(me, message, false);
        return conversation != null && conversation.updateMessage(message);
    }

    /** Stores the message in its conversation, replacing the one with the same id; commands are not stored. */
    public void saveMessage(EMMessage message) {
        String me = client.getCurrentUser();
        if (me != null && message.getType() != EMMessage.Type.CMD) {
            conversationOf(me, message, true).insertMessage(message);
        }
    }

    /** Marks a received message read, in this store and in the sender's. */
    public void ackMessageRead(String to, String msgId) throws HyphenateException {
        String me = client.getCurrentUser();
        if (me == null) {
            throw new HyphenateException(EMError.USER_NOT_LOGIN, "not signed in");
        }
        EMMessage mine = getMessage(msgId);
        if (mine != null) {
            mine.acked = true;
        }
        EMConversation theirs = InProcessChatServer.conversation(to, me, null, false);
        EMMessage sent = theirs == null ? null : theirs.getMessage(msgId);
        if (sent != null) {
            sent.acked = true;
        }
    }

    /** Fetches the attachment from where the server keeps it to the message's local path, before returning. */
    public void downloadAttachment(EMMessage message) {
        if (!(message.body instanceof EMFileMessageBody)) {
            return;
        }
        EMFileMessageBody file = (EMFileMessageBody) message.body;
        try {
            copy(file.remoteUrl, new File(file.localUrl));
            if (message.callback != null) {
                message.callback.onSuccess();
            }
        } catch (IOException | RuntimeException e) {
            if (message.callback != null) {
                message.callback.onError(EMError.MESSAGE_INVALID, "download failed: " + e.getMessage());
            }
        }
    }

    private static EMConversation conversationOf(String account, EMMessage message, boolean create) {
        return InProcessChatServer.conversation(account, message.conversationId(), EMConversation.typeOf(message.getChatType()), create);
    }

    /** Copies a local path, a file: URL or an http(s) URL into target. */
    private static void copy(String source, File target) throws IOException {
        if (source == null) {
            throw new IOException("no source");
        }
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = source.contains("://") ? new URL(source).openStream() : Files.newInputStream(new File(source).toPath());
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
    }
}

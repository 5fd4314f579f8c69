// Stands in for the chat SDK's server (com.hyphenate): a small chat server inside the process. It keeps the
// conversations of every account; a message sent to an account lands in that account's conversation, and when
// that account is the signed-in one its message listeners hear it on the main thread. deliver() is the way for
// a test or the program to make a message from another account arrive. Commands to an account that is away are
// kept, and its listeners hear them, in order, when it signs in and loads its conversations.
package com.hyphenate.chat;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class InProcessChatServer {
    private static final Map<String, Map<String, EMConversation>> STORES = new HashMap<>();
    private static final Map<String, Set<String>> GROUP_MEMBERS = new HashMap<>();
    private static final Map<String, List<EMMessage>> AWAY_COMMANDS = new HashMap<>();
    private static volatile boolean reachable = true;

    private InProcessChatServer() {
    }

    /**
     * A message from message.getFrom() arrives: a received copy is stored for its recipient (the peer of a
     * one-to-one message, or every member of its group but the sender) and the signed-in recipient's listeners
     * hear it on the main thread. Command messages are not stored; those to a recipient that is away are kept until
     * it signs in and loads its conversations. Returns the recipients.
     */
    public static List<String> deliver(EMMessage message) {
        if (message.getFrom() == null || message.getTo() == null) {
            throw new IllegalArgumentException("a delivered message needs from and to: " + message);
        }
        String me = EMClient.getInstance().getCurrentUser();
        List<String> recipients = recipientsOf(message);
        List<EMMessage> heard = new ArrayList<>();
        for (String account : recipients) {
            EMMessage copy = message.receivedCopy();
            if (copy.body instanceof EMFileMessageBody) {
                EMFileMessageBody file = (EMFileMessageBody) copy.body;
                if (file.remoteUrl == null) {
                    file.remoteUrl = file.localUrl;
                }
                file.localUrl = new File(voiceDir(account), copy.getMsgId() + "_" + file.fileName).getPath();
            }
            if (copy.getType() != EMMessage.Type.CMD) {
                conversation(account, copy.conversationId(), EMConversation.typeOf(copy.getChatType()), true).insertMessage(copy);
            }
            if (account.equals(me)) {
                heard.add(copy);
            } else if (copy.getType() == EMMessage.Type.CMD) {
                keepCommand(account, copy);
            }
        }
        if (!heard.isEmpty()) {
            onMain(() -> EMClient.getInstance().chatManager().notifyReceived(heard));
        }
        return recipients;
    }

    private static synchronized void keepCommand(String account, EMMessage command) {
        AWAY_COMMANDS.computeIfAbsent(account, key -> new ArrayList<>()).add(command);
    }

    /** The commands kept for an account while it was away, in the order they came; handed over once. */
    static synchronized List<EMMessage> takeCommands(String account) {
        List<EMMessage> kept = AWAY_COMMANDS.remove(account);
        return kept == null ? new ArrayList<>() : kept;
    }

    /** Tells the server who is in a group; a group with no members set reaches every account the server knows. */
    public static synchronized void setGroupMembers(String groupId, Collection<String> accounts) {
        GROUP_MEMBERS.put(groupId, new HashSet<>(accounts));
    }

    /** Cuts the device off from the server (false), as a lost network does, or connects it again: cut off, sending fails. */
    public static void setReachable(boolean value) {
        reachable = value;
    }

    static boolean isReachable() {
        return reachable;
    }

    /** Forgets every account, conversation and group, and signs out: a fresh server. */
    public static synchronized void reset() {
        STORES.clear();
        GROUP_MEMBERS.clear();
        AWAY_COMMANDS.clear();
        reachable = true;
        EMClient.getInstance().logout(false);
    }

    /** The account signs in on another device: the signed-in client of that account is told it was pushed off. */
    public static void signInElsewhere(String account) {
        if (account.equals(EMClient.getInstance().getCurrentUser())) {
            onMain(() -> EMClient.getInstance().disconnected(com.hyphenate.EMError.USER_LOGIN_ANOTHER_DEVICE));
        }
    }

    static synchronized boolean isGroupMember(String groupId, String account) {
        Set<String> members = GROUP_MEMBERS.get(groupId);
        return members == null || members.contains(account);
    }

    private static synchronized List<String> recipientsOf(EMMessage message) {
        List<String> recipients = new ArrayList<>();
        if (message.getChatType() == EMMessage.ChatType.Chat) {
            recipients.add(message.getTo());
        } else {
            Set<String> members = GROUP_MEMBERS.get(message.getTo());
            recipients.addAll(members != null ? members : STORES.keySet());
        }
        recipients.remove(message.getFrom());
        return recipients;
    }

    /** The conversations of one account, keyed by conversation id. */
    static synchronized Map<String, EMConversation> conversationsOf(String account) {
        Map<String, EMConversation> store = STORES.get(account);
        if (store == null) {
            store = new LinkedHashMap<>();
            STORES.put(account, store);
        }
        return store;
    }

    static synchronized EMConversation conversation(String account, String id, EMConversation.EMConversationType type, boolean create) {
        Map<String, EMConversation> store = conversationsOf(account);
        EMConversation conversation = store.get(id);
        if (conversation == null && create) {
            conversation = new EMConversation(id, type == null ? EMConversation.EMConversationType.Chat : type);
            store.put(id, conversation);
        }
        return conversation;
    }

    /** Where an account's voice clips are kept. */
    public static File voiceDir(String account) {
        return dir(account + "/voice");
    }

    /** Where the server keeps the attachments it was sent. */
    static File uploadDir() {
        return dir("server");
    }

    private static File dir(String path) {
        File base = EMClient.getInstance().appContext != null ? EMClient.getInstance().appContext.getFilesDir()
                : new File(System.getProperty("java.io.tmpdir"));
        File dir = new File(base, "chat/" + path);
        dir.mkdirs();
        return dir;
    }

    static void onMain(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }
}

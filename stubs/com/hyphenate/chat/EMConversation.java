// Stands in for the chat SDK (com.hyphenate): one account's conversation with a peer or a group, kept in
// InProcessChatServer. It holds every stored message, and the loaded part of them that getAllMessages shows.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class EMConversation {
    public enum EMConversationType { Chat, GroupChat, ChatRoom }

    private final String conversationId;
    private final EMConversationType type;
    private final List<EMMessage> stored = new ArrayList<>();
    private final List<EMMessage> loaded = new ArrayList<>();

    EMConversation(String conversationId, EMConversationType type) {
        this.conversationId = conversationId;
        this.type = type;
    }

    static EMConversationType typeOf(EMMessage.ChatType chatType) {
        return chatType == EMMessage.ChatType.GroupChat ? EMConversationType.GroupChat
                : chatType == EMMessage.ChatType.ChatRoom ? EMConversationType.ChatRoom : EMConversationType.Chat;
    }

    public String conversationId() {
        return conversationId;
    }

    public EMConversationType getType() {
        return type;
    }

    public boolean isGroup() {
        return type != EMConversationType.Chat;
    }

    /** The loaded messages, oldest first: the latest one, those that arrived since, and those loadMoreMsgFromDB read. */
    public synchronized List<EMMessage> getAllMessages() {
        if (loaded.isEmpty() && !stored.isEmpty()) {
            loaded.add(stored.get(stored.size() - 1));
        }
        return new ArrayList<>(loaded);
    }

    /** Forgets what was loaded, as a new session does; getAllMessages then starts from the latest message. */
    synchronized void unload() {
        loaded.clear();
    }

    public synchronized int getAllMsgCount() {
        return stored.size();
    }

    /** Loads up to pageSize stored messages older than startMsgId (the newest ones when it is empty) and returns them, oldest first. */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = stored.size();
        if (startMsgId != null && !startMsgId.isEmpty()) {
            end = indexOf(stored, startMsgId);
            if (end < 0) {
                return new ArrayList<>();
            }
        }
        List<EMMessage> page = new ArrayList<>(stored.subList(Math.max(0, end - Math.max(pageSize, 0)), end));
        for (EMMessage message : page) {
            if (indexOf(loaded, message.getMsgId()) < 0) {
                loaded.add(message);
            }
        }
        // in the stored order, which keeps messages of the same time in their arrival order
        loaded.sort((a, b) -> Integer.compare(indexOf(stored, a.getMsgId()), indexOf(stored, b.getMsgId())));
        return page;
    }

    public synchronized EMMessage getLastMessage() {
        return stored.isEmpty() ? null : stored.get(stored.size() - 1);
    }

    public synchronized void markAllMessagesAsRead() {
        for (EMMessage message : stored) {
            message.unread = false;
        }
    }

    public synchronized int getUnreadMsgCount() {
        int count = 0;
        for (EMMessage message : stored) {
            if (message.unread) {
                count++;
            }
        }
        return count;
    }

    /** Stores the message, or replaces the stored one with the same id. */
    public synchronized void insertMessage(EMMessage message) {
        getAllMessages();
        replaceOrInsert(stored, message);
        replaceOrInsert(loaded, message);
    }

    public synchronized void removeMessage(String msgId) {
        int index = indexOf(stored, msgId);
        if (index >= 0) {
            stored.remove(index);
        }
        index = indexOf(loaded, msgId);
        if (index >= 0) {
            loaded.remove(index);
        }
    }

    synchronized EMMessage getMessage(String msgId) {
        int index = indexOf(stored, msgId);
        return index < 0 ? null : stored.get(index);
    }

    /** Replaces the stored message with the same id; false when there is none. */
    synchronized boolean updateMessage(EMMessage message) {
        if (indexOf(stored, message.getMsgId()) < 0) {
            return false;
        }
        replaceOrInsert(stored, message);
        if (indexOf(loaded, message.getMsgId()) >= 0) {
            replaceOrInsert(loaded, message);
        }
        return true;
    }

    private static int indexOf(List<EMMessage> list, String msgId) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getMsgId().equals(msgId)) {
                return i;
            }
        }
        return -1;
    }

    private static void replaceOrInsert(List<EMMessage> list, EMMessage message) {
        for (Iterator<EMMessage> it = list.iterator(); it.hasNext(); ) {
            if (it.next().getMsgId().equals(message.getMsgId())) {
                it.remove();
            }
        }
        insertSorted(list, message);
    }

    /** After every message of the same time or earlier, so that equal times keep their arrival order. */
    private static void insertSorted(List<EMMessage> list, EMMessage message) {
        int i = list.size();
        while (i > 0 && list.get(i - 1).getMsgTime() > message.getMsgTime()) {
            i--;
        }
        list.add(i, message);
    }
}

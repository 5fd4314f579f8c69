/*
 * Builds the data for one new-message notification from a chat message: a target id, a title, an
 * optional local avatar file path, a numeric chat type and a one-line content. All the work
 * happens in the constructor. It looks up the message's conversation through EMClient, then the
 * stored group or contact from the local managers, then maps the message type code to text or a
 * localized placeholder. The getters only return what the constructor filled in and never
 * recompute it.
 */
package com.calvimex.cochat.bean;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.calvimex.chatbase.bean.ChatInfoObj;
import com.calvimex.cochat.db.entity.ChatGroup;
import com.calvimex.cochat.db.entity.Contact;
import com.calvimex.cochat.db.manager.ChatGroupManager;
import com.calvimex.cochat.db.manager.ContactManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.smartcloud.cochat.R;

import java.util.concurrent.ExecutionException;

public class MsgNotifyBean {
    /** 会话id */
    public String conversationId;
    /** 会话内容 */
    public String content;
    /** 标题 */
    public String title;
    /** 用户头像 */
    public String largeIconPath;
    /** 会话类型 */
    public int chatType;

    /**
     * Runs blocking work, since the avatar download below waits on Glide, so it belongs on a
     * background thread. If the conversation lookup returns null, conversationId, title and
     * largeIconPath stay null and chatType stays 0, but content is still filled.
     */
    public MsgNotifyBean(ChatInfoObj chatInfoObj, Context context) {
        String id;
        EMMessage message = chatInfoObj.getEMMessage();
        EMConversation.EMConversationType type;
        // Any chat type other than the three listed leaves type null for the lookup below.
        switch (message.getChatType()) {
            case Chat:
                type = EMConversation.EMConversationType.Chat;
                break;
            case GroupChat:
                type = EMConversation.EMConversationType.GroupChat;
                break;
            case ChatRoom:
                type = EMConversation.EMConversationType.ChatRoom;
                break;
            default:
                type = null;
                break;
        }
        // the message's own conversation, created if missing
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(message.conversationId(), type, true);
        if (conversation != null) {
            // Group conversations take the id from the message's to field, others from its from
            // field; the same id then keys the group or contact lookup.
            if (conversation.isGroup()) {
                id = message.getTo();
            } else {
                id = message.getFrom();
            }
            conversationId = id;
            // The app name is the fallback title, kept when no stored group or contact matches the
            // id.
            title = context.getResources().getString(R.string.app_name);
            if (conversation.isGroup()) {
                ChatGroup chatGroup = ChatGroupManager.INSTANCE.getChatGroup(id);
                if (chatGroup != null) {
                    title = chatGroup.getName();
                }
            } else {
                // Only one-to-one chats with a known contact get an avatar path; groups and
                // unknown senders leave largeIconPath null.
                Contact contact = ContactManager.INSTANCE.getContact(id);
                if (contact != null) {
                    title = contact.getName();
                    try {
                        // blocks until the avatar is downloaded to the disk cache
                        largeIconPath = Glide.with(context).downloadOnly().load(contact.getAvatar()).submit().get().getPath();
                    } catch (ExecutionException e) {
                        // A failed or interrupted download is only logged, so largeIconPath stays
                        // null while the contact name is still used as the title.
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Encodes Chat as 1, GroupChat as 2 and ChatRoom as 3; any other type leaves chatType
            // at 0.
            switch (conversation.getType()) {
                case Chat:
                    chatType = 1;
                    break;
                case GroupChat:
                    chatType = 2;
                    break;
                case ChatRoom:
                    chatType = 3;
                    break;
                default:
                    break;
            }
        }
        // Codes 1 and 2 copy the message text. The other known codes mostly come in pairs that
        // share one placeholder string; for example, code 4 falls into the 3/4 case and yields
        // R.string.msg_image. Codes 200 to 202 each have their own string.
        switch (chatInfoObj.getMessageType()) {
            case 1:
            case 2:
                content = chatInfoObj.getMsgText();
                break;
            case 3:
            case 4:
                content = getString(context, R.string.msg_image);
                break;
            case 5:
            case 6:
                content = getString(context, R.string.msg_location);
                break;
            case 7:
            case 8:
                content = getString(context, R.string.msg_video);
                break;
            case 9:
            case 10:
                content = getString(context, R.string.msg_voice);
                break;
            case 11:
            case 12:
                content = getString(context, R.string.msg_folder);
                break;
            case 13:
            case 14:
                content = getString(context, R.string.msg_task);
                break;
            case 17:
            case 18:
                content = getString(context, R.string.msg_file);
                break;
            case 19:
            case 20:
                content = getString(context, R.string.msg_link_share);
                break;
            case 21:
            case 22:
                content = getString(context, R.string.msg_app_share);
                break;
            case 23:
            case 24:
                content = getString(context, R.string.msg_business_card_share);
                break;
            case 25:
            case 26:
                content = getString(context, R.string.msg_friend_recommendation);
                break;
            case 27:
            case 28:
                content = getString(context, R.string.msg_record);
                break;
            case 29:
            case 30:
                content = getString(context, R.string.msg_circle_share);
                break;
            case 200:
                content = getString(context, R.string.msg_new_notice);
                break;
            case 201:
                content = getString(context, R.string.msg_approve);
                break;
            case 202:
                content = getString(context, R.string.msg_attendance);
                break;
            // Unlisted codes such as 15 or 16 give an empty string rather than null.
            default:
                content = "";
                break;
        }
    }

    public int getChatType() {
        return chatType;
    }

    public String getConversationId() {
        return conversationId;
    }

    public String getContent() {
        return content;
    }

    /**
     * Resolves a string resource id through the given context.
     */
    public String getString(Context context, int id) {
        return context.getResources().getString(id);
    }

    public String getTitle() {
        return title;
    }

    public String getLargeIconPath() {
        return largeIconPath;
    }
}

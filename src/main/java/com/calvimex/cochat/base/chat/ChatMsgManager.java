/*
 * Central singleton for chat message work on top of the Hyphenate SDK. It fetches conversations
 * and pages of messages, builds outgoing messages with push metadata and a companyId attribute,
 * and inserts local-only notice and recall tip messages. Chat types arrive as ints: 1 for
 * one-to-one, 2 for group and 3 for chat room. sendMessage, used by the forward and notice
 * senders, encrypts the message and, once the SDK reports, copies the sent id and status back onto
 * the local message and stores it. Results reach the screens through EventBus events rather than
 * return values.
 */
package com.calvimex.cochat.base.chat;

import android.text.TextUtils;
import android.util.Pair;

import com.calvimex.appbase.IApplication;
import com.calvimex.appbase.utils.JsonUtil;
import com.calvimex.chatbase.bean.FileInfoBean;
import com.calvimex.chatbase.bean.RecallMsgBean;
import com.calvimex.chatbase.bean.ShareFileObj;
import com.calvimex.chatbase.bean.forwardMsgBean.MsgForwardBean;
import com.calvimex.cochat.base.event.AppendChatRoomMsgEvent;
import com.calvimex.cochat.base.event.GroupDestroyEvent;
import com.calvimex.cochat.base.event.RecallMsgEvent;
import com.calvimex.cochat.base.event.RefreshChatRoomMsgListEvent;
import com.calvimex.cochat.base.event.RefreshConversationEvent;
import com.calvimex.cochat.bean.NoticeMessageBean;
import com.calvimex.cochat.db.entity.ChatGroup;
import com.calvimex.cochat.db.entity.Contact;
import com.calvimex.cochat.db.manager.ChatGroupManager;
import com.calvimex.cochat.db.manager.ContactManager;
import com.calvimex.cochat.db.manager.MemberManager;
import com.calvimex.cochat.util.EncryptUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.smartcloud.cochat.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatMsgManager {
    public static class SingletonHolder {
        public static final ChatMsgManager INSTANCE = new ChatMsgManager();
    }

    public static ChatMsgManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Fills the "em_apns_ext" attribute with the app name under em_push_name and the text
     * "sender:content". For groups and rooms the target name goes in parentheses, for example
     * Ann(Team):hello, or Ann:hello when targetName is empty. A JSONException is only printed, and
     * the attributes are still attached with whatever was put so far.
     */
    public void buildPushInfo(EMMessage msg, int chatType, String targetName, String msgContent) {
        JSONObject pushInfo = new JSONObject();
        try {
            pushInfo.put("em_push_name", "" + getString(R.string.app_name));
            pushInfo.put("em_huawei_push_badge_class", "com.calvimex.cochat.ui.SplashActivity");

            // Needs a logged-in member. Only JSONException is caught here, so any other failure
            // propagates to the caller.
            String selfName = MemberManager.INSTANCE.getCurrentLoginMember().getName();
            // Types 2 and 3 also set the message's chat type, while type 1 leaves it as created.
            // Any other value puts no push content.
            switch (chatType) {
                case 1:
                    pushInfo.put("em_push_content", selfName + ":" + msgContent);
                    break;
                case 3:
                    msg.setChatType(EMMessage.ChatType.ChatRoom);

                    String roomNamePush = ":";
                    if (!TextUtils.isEmpty(targetName))
                        roomNamePush = "(" + targetName + "):";

                    pushInfo.put("em_push_content", selfName + roomNamePush + msgContent);
                    break;
                case 2:
                    msg.setChatType(EMMessage.ChatType.GroupChat);

                    String groupNamePush = ":";
                    if (!TextUtils.isEmpty(targetName))
                        groupNamePush = "(" + targetName + "):";

                    pushInfo.put("em_push_content", selfName + groupNamePush + msgContent);
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        msg.setAttribute("em_apns_ext", pushInfo);
        msg.setAttribute("em_force_notification", true);
    }

    /**
     * Marks everything read and tops the in-memory list up to 15 messages when the store holds
     * more. For example, with 4 loaded out of 30 stored it calls loadMoreMsgFromDB(oldest id, 11),
     * so 15 are returned. With 20 already loaded, nothing is fetched.
     */
    public List<EMMessage> getChatInfoList(EMConversation conversation) {
        conversation.markAllMessagesAsRead();
        List<EMMessage> messages = conversation.getAllMessages();
        int msgCount = messages != null ? messages.size() : 0;
        if (msgCount < conversation.getAllMsgCount() && msgCount < 15) {
            String msgId = null;
            // The first loaded message is the anchor for loading earlier ones. With an empty list
            // the anchor stays null.
            if (messages != null && messages.size() > 0) {
                msgId = messages.get(0).getMsgId();
            }
            conversation.loadMoreMsgFromDB(msgId, 15 - msgCount);
        }
        return conversation.getAllMessages();
    }

    /**
     * Pages older messages into the conversation, 50 at a time, until the one with msgId is among
     * them or a page comes back empty. An empty msgId throws before anything is read. It returns
     * the conversation's whole in-memory list afterwards.
     */
    public List<EMMessage> getChatInfoListToMsgId(EMConversation conversation, String msgId) throws RuntimeException {
        if (TextUtils.isEmpty(msgId))
            throw new RuntimeException("invalid msgId");

        conversation.markAllMessagesAsRead();

        EMMessage lastMsg = conversation.getLastMessage();
        // With no last message there is nothing to page from, so nothing is loaded.
        if (lastMsg != null) {
            boolean isRead = false;
            List<EMMessage> msgs = conversation.getAllMessages();
            for (EMMessage message : msgs) {
                if (TextUtils.equals(msgId, message.getMsgId())) {
                    isRead = true;
                    break;
                }
            }
            while (!isRead) {
                // Each page is anchored on the first message of the previous page, walking further
                // back each round.
                List<EMMessage> nextList = conversation.loadMoreMsgFromDB(lastMsg.getMsgId(), 50);
                if (!nextList.isEmpty()) {
                    lastMsg = nextList.get(0);
                    // The new page is merged into msgs so the scan below also covers it. The whole
                    // list is rescanned each round.
                    msgs.addAll(nextList);
                    for (EMMessage message : msgs) {
                        String mId = message.getMsgId();
                        if (TextUtils.equals(msgId, mId)) {
                            isRead = true;
                            break;
                        }
                    }
                } else {
                    // An empty page means there is nothing older to load, so the search stops even
                    // if the id was never found.
                    isRead = true;
                }
            }
        }
        return conversation.getAllMessages();
    }

    /**
     * Maps 1 to Chat, 2 to GroupChat, and 3 or any other value to ChatRoom. The trailing true asks
     * the SDK to create the conversation when it does not exist yet.
     */
    public EMConversation getEMConversation(String chatId, int chatType) {
        EMConversation.EMConversationType type;
        switch (chatType) {
            case 1:
                type = EMConversation.EMConversationType.Chat;
                break;
            case 3:
                type = EMConversation.EMConversationType.ChatRoom;
                break;
            case 2:
                type = EMConversation.EMConversationType.GroupChat;
                break;
            default:
                type = EMConversation.EMConversationType.ChatRoom;
                break;
        }
        return EMClient.getInstance().chatManager().getConversation(chatId, type, true);
    }

    /**
     * Writes a notice into the local conversation without sending it. It is a text message tagged
     * with NOTICE_MSG and companyId and already in SUCCESS status. Any type other than Chat
     * becomes GroupChat on the message, and a null msgTime keeps the creation time. Afterwards the
     * conversation list and the open chat are told to refresh.
     */
    public void insertNoticeMsg(String chatId, EMConversation.EMConversationType type, String content,
                                long companyId, Long msgTime) {
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation(chatId, type, true);

        EMMessage localMsg = EMMessage.createTxtSendMessage(content, conversation.conversationId());
        localMsg.setAttribute("NOTICE_MSG", content);
        localMsg.setAttribute("companyId", companyId);
        localMsg.setChatType(type == EMConversation.EMConversationType.Chat ? EMMessage.ChatType.Chat : EMMessage.ChatType.GroupChat);
        localMsg.setStatus(EMMessage.Status.SUCCESS);
        if (msgTime != null)
            localMsg.setMsgTime(msgTime);
        conversation.insertMessage(localMsg);

        EventBus.getDefault().post(new RefreshConversationEvent());
        EventBus.getDefault().post(new AppendChatRoomMsgEvent(localMsg));
    }

    /**
     * Returns only conversations with at least one in-memory message, ordered newest last message
     * first.
     */
    @SuppressWarnings("ConstantConditions")
    public List<EMConversation> loadConversationList() {
        // 获取所有会话
        Map<String, EMConversation> conversationMap = EMClient.getInstance().chatManager().getAllConversations();
        List<Pair<Long, EMConversation>> sortList = new ArrayList<Pair<Long, EMConversation>>();
        /**
         * 排序
         */
        synchronized (conversationMap) {
            for (EMConversation conversation : conversationMap.values()) {
                // Empty conversations are skipped, so getLastMessage below is called only where a
                // message is loaded.
                if (conversation.getAllMessages().size() != 0) {
                    sortList.add(new Pair<Long, EMConversation>(conversation.getLastMessage().getMsgTime(), conversation));
                }
            }
        }
        // A failure while sorting is only printed, and the list is returned in whatever order it
        // then holds.
        try {
            sortConversationByLastChatTime(sortList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        List<EMConversation> list = new ArrayList<EMConversation>();
        for (Pair<Long, EMConversation> sortItem : sortList) {
            list.add(sortItem.second);
        }
        return list;
    }

    /**
     * Orders by timestamp, descending. For times 100 and 200, compare(100, 200) returns 1, so the
     * 200 entry goes first. Equal times keep their relative order because Collections.sort is
     * stable.
     */
    private void sortConversationByLastChatTime(List<Pair<Long, EMConversation>> conversationList) {
        Collections.sort(conversationList, new Comparator<Pair<Long, EMConversation>>() {
            @Override
            public int compare(final Pair<Long, EMConversation> con1, final Pair<Long, EMConversation> con2) {

                // equals compares the boxed Long values; == on them would compare object identity.
                if (con1.first.equals(con2.first)) {
                    return 0;
                } else {
                    return con2.first > con1.first ? 1 : -1;
                }
            }
        });
    }

    /**
     * Gives the label used as both the message text and the push text for a file: 1 for image, 2
     * for video, and anything else for a generic file.
     */
    public final String getFileMsgShowType(int fileMsgType) {
        String retType;
        switch (fileMsgType) {
            case 1:
                retType = getString(R.string.msg_image);
                break;
            case 2:
                retType = getString(R.string.msg_video);
                break;
            default:
                retType = getString(R.string.msg_file);
                break;
        }
        return retType;
    }

    /**
     * Builds a text message whose body is the label and which carries the file info as JSON in
     * "shareFile". It is marked INPROGRESS, inserted into the local conversation and posted to the
     * open chat. It is not passed to chatManager().sendMessage here.
     */
    public void sendFile(FileInfoBean fileInfo, int chatType, String chatId, String targetName) {
        String fileMsgShowType = getFileMsgShowType(fileInfo.getShowType());
        EMMessage eMessage = EMMessage.createTxtSendMessage(fileMsgShowType, chatId);
        buildPushInfo(eMessage, chatType, targetName, fileMsgShowType);

        eMessage.setStatus(EMMessage.Status.INPROGRESS); // 保存的消息状态为INPROGRESS
        eMessage.setAttribute("companyId", MemberManager.INSTANCE.getCurrentLoginMember().getCompanyId());

        ShareFileObj shareFileObj = new ShareFileObj();
        shareFileObj.setFileInfo(fileInfo);
        String fileJsonStr = JsonUtil.INSTANCE.toJson(shareFileObj);
        eMessage.setAttribute("shareFile", fileJsonStr);
        EMConversation conversation = getEMConversation(chatId, chatType);
        if (null != conversation) {
            conversation.insertMessage(eMessage);

            EventBus.getDefault().post(new AppendChatRoomMsgEvent(eMessage));
        }
    }

    /**
     * Tags msg with the member's companyId and sends the message that EncryptUtil returns. On
     * either outcome the callback copies that message's id and status onto msg, writes msg to the
     * store and refreshes the chat and conversation list. onError also passes the code to
     * onSendMessageError.
     */
    public void sendMessage(EMMessage msg) {
        msg.setAttribute("companyId", MemberManager.INSTANCE.getCurrentLoginMember().getCompanyId());

        EMMessage eMsg = EncryptUtil.INSTANCE.encryptMsg(msg);
        // The callback is attached before the send call, so it is already in place when the SDK
        // reports.
        eMsg.setMessageStatusCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                // The SDK reports on eMsg, so msg takes its id and status to match what was
                // actually sent.
                msg.setMsgId(eMsg.getMsgId());
                msg.setStatus(eMsg.status());
                EMClient.getInstance().chatManager().updateMessage(msg);
                EMClient.getInstance().chatManager().saveMessage(msg);

                EventBus.getDefault().post(new RefreshChatRoomMsgListEvent(msg));
                EventBus.getDefault().post(new RefreshConversationEvent());
            }

            @Override
            public void onError(int i, String s) {
                msg.setMsgId(eMsg.getMsgId());
                msg.setStatus(eMsg.status());
                EMClient.getInstance().chatManager().updateMessage(msg);
                EMClient.getInstance().chatManager().saveMessage(msg);

                EventBus.getDefault().post(new RefreshChatRoomMsgListEvent(msg));
                EventBus.getDefault().post(new RefreshConversationEvent());
                onSendMessageError(msg, i, s);
            }

            @Override
            public void onProgress(int i, String s) {
            }
        });
        EMClient.getInstance().chatManager().sendMessage(eMsg);
    }

    /**
     * Package-private so SendMessageCallback in this package shares the same handling. Codes other
     * than 602 do nothing.
     */
    void onSendMessageError(EMMessage msg, int code, String error) {
        // 错误码602时按群组已解散处理
        if (code == 602) {
            EventBus.getDefault().post(new GroupDestroyEvent(msg.getTo(), 1));
        }
    }

    /**
     * Goes through the shared instance rather than this. It posts AppendChatRoomMsgEvent right
     * after starting the send, so the chat shows localMessage before the send result arrives.
     */
    public final void transmitMsgAndRefresh(EMMessage localMessage, String msgShowType, String targetName, int chatType) {
        SingletonHolder.INSTANCE.buildPushInfo(localMessage, chatType, targetName, msgShowType);
        SingletonHolder.INSTANCE.sendMessage(localMessage);
        EventBus.getDefault().post(new AppendChatRoomMsgEvent(localMessage));
    }

    /**
     * Forwards a merged record. The body text is the record label, and the MsgForwardBean travels
     * as JSON in "msg_forward".
     */
    public void transmitMsgForward(MsgForwardBean msgForwardBean, int chatType, String chatId, String targetName) {
        String msgShowType = getString(R.string.msg_record);
        EMMessage localMessage = EMMessage.createTxtSendMessage(msgShowType, chatId);
        localMessage.setAttribute("msg_forward", JsonUtil.INSTANCE.toJson(msgForwardBean));
        transmitMsgAndRefresh(localMessage, msgShowType, targetName, chatType);
    }

    /**
     * Sends a CMD message with action NOTICE_MSG_ACTION and the notice JSON in an attribute of the
     * same name. Non-Chat types go out as GroupChat. Going through sendMessage gives it companyId,
     * encryption and the status callback.
     */
    public void sendNoticeMsg(String chatId, EMConversation.EMConversationType type, NoticeMessageBean noticeBean) {
        EMMessage localMsg = EMMessage.createSendMessage(EMMessage.Type.CMD);
        localMsg.setTo(chatId);
        localMsg.setChatType(type == EMConversation.EMConversationType.Chat ? EMMessage.ChatType.Chat : EMMessage.ChatType.GroupChat);

        EMCmdMessageBody cmdMsgBody = new EMCmdMessageBody("NOTICE_MSG_ACTION");
        localMsg.addBody(cmdMsgBody);
        String noticeJson = JsonUtil.INSTANCE.toJson(noticeBean);
        localMsg.setAttribute("NOTICE_MSG_ACTION", noticeJson);

        sendMessage(localMsg);
    }

    /**
     * Replaces the message msgId with a local recall tip. If the message or its conversation
     * cannot be found, nothing happens.
     */
    public void setDefaultRecallMsgTips(boolean isSend, String msgId) {
        EMMessage message = EMClient.getInstance().chatManager().getMessage(msgId);
        if (message != null) {
            EMConversation conversation = EMClient.getInstance().chatManager().getConversation(message.conversationId());
            if (conversation != null) {
                conversation.removeMessage(msgId);

                String name = null;
                // 接收到撤回消息时才需要显示姓名
                if (isSend) {
                    // Groups are named after the ChatGroup and others after the Contact. A missing
                    // entry leaves name null.
                    if (conversation.isGroup()) {
                        ChatGroup group = ChatGroupManager.INSTANCE.getChatGroup(conversation.conversationId());
                        if (group != null)
                            name = group.getName();
                    } else {
                        Contact contact = ContactManager.INSTANCE.getContact(conversation.conversationId());
                        if (contact != null)
                            name = contact.getName();
                    }
                }

                // null becomes "", so the formatted tip never contains the word null.
                if (name == null)
                    name = "";
                EMMessage localMsg = EMMessage.createTxtSendMessage(IApplication.application.getString(R.string.c_recall_a_message, name), conversation.conversationId());
                // The tip takes the recalled message's time, so it sorts into the same place in
                // the conversation.
                localMsg.setMsgTime(message.getMsgTime());
                localMsg.setAttribute("RECALL_MSG", JsonUtil.INSTANCE.toJson(new RecallMsgBean()));
                localMsg.setAttribute("companyId", MemberManager.INSTANCE.getCurrentLoginMember().getCompanyId());
                localMsg.setChatType(message.getChatType());
                // Direction is reversed relative to isSend: true gives RECEIVE and false gives
                // SEND.
                localMsg.setDirection(isSend ? EMMessage.Direct.RECEIVE : EMMessage.Direct.SEND);
                localMsg.setStatus(EMMessage.Status.SUCCESS);
                conversation.insertMessage(localMsg);

                // The event carries the removed id and the tip, so listeners can find the old
                // message and its replacement.
                EventBus.getDefault().post(new RecallMsgEvent(msgId, localMsg));
            }
        }
    }

    /**
     * Resolves through the application instance, so it works without an Activity context.
     */
    public final String getString(int resId) {
        return IApplication.application.getString(resId);
    }
}

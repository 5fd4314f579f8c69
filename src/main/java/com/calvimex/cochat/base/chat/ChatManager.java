package com.calvimex.cochat.base.chat;

import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.calvimex.appbase.callback.CommonCallback;
import com.calvimex.appbase.utils.IPreferences;
import com.calvimex.appbase.utils.JsonUtil;
import com.calvimex.appbase.utils.ThreadPoolUtils;
import com.calvimex.chatbase.EaseUI;
import com.calvimex.chatbase.bean.ChatInfoObj;
import com.calvimex.cochat.base.CommonNotification;
import com.calvimex.cochat.base.event.EaseMobConnectionEvent;
import com.calvimex.cochat.base.event.GroupDestroyEvent;
import com.calvimex.cochat.base.event.GroupUpdateEvent;
import com.calvimex.cochat.base.event.RefreshConversationEvent;
import com.calvimex.cochat.base.event.cmdevent.DepartmentModifyEvent;
import com.calvimex.cochat.bean.MsgNotifyBean;
import com.calvimex.cochat.bean.NoticeMessageBean;
import com.calvimex.cochat.db.entity.AppData;
import com.calvimex.cochat.db.entity.ChatGroup;
import com.calvimex.cochat.db.entity.Contact;
import com.calvimex.cochat.db.entity.Member;
import com.calvimex.cochat.db.manager.AppManager;
import com.calvimex.cochat.db.manager.ChatGroupManager;
import com.calvimex.cochat.db.manager.ContactManager;
import com.calvimex.cochat.db.manager.DepartmentManager;
import com.calvimex.cochat.db.manager.MemberManager;
import com.calvimex.cochat.util.EncryptUtil;
import com.calvimex.cochat.util.ResourcesFlusher;
import com.hyphenate.EMCallBack;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMError;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMOptions;
import com.smartcloud.cochat.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * The chat SDK's life cycle for the app: starts the SDK, signs in and out, and turns what the SDK
 * hears into the app's events: received messages (posted as their list, with a notification),
 * group notices, department changes, and the connection state, which marks force_logout_im when the
 * account signs in on another device. Not ChatMsgManager, which builds and sends messages.
 */
public class ChatManager {

    /** Command action of a department change sent by the company server. */
    public static final String ACTION_DEPARTMENT_MODIFY = "DEPARTMENT_MODIFY";

    /** Notification id of the "signed in on another device" notice; MainActivity cancels it. */
    public static final int NOTIFICATION_FORCE_LOGOUT = 256;

    public static class SingletonHolder {
        public static final ChatManager INSTANCE = new ChatManager();
    }

    public static ChatManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public Application application;

    public final MessageListener messageListener = new MessageListener();

    public final ConnectionListener connectionListener = new ConnectionListener();

    /** Starts the SDK in the app's main process and registers the listeners. */
    public void init(Application application) {
        this.application = application;
        EaseUI.getInstance().init(application, new EMOptions());
        EMClient.getInstance().chatManager().addMessageListener(messageListener);
        EMClient.getInstance().addConnectionListener(connectionListener);
        // a department change that the company server sends is saved again there
        EventBus.getDefault().register(DepartmentManager.INSTANCE);
    }

    /**
     * Signs in to chat; the callback hears true on success, false on failure. name is the nickname
     * shown in pushes, which the in-process SDK does not send.
     */
    public void login(String account, String password, String name, CommonCallback<Boolean> callback) {
        EMClient.getInstance().login(account, password, new EMCallBack() {
            @Override
            public void onSuccess() {
                callback.onNext(true);
            }

            @Override
            public void onError(int code, String error) {
                callback.onNext(false);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /** Signs out of chat and unbinds the push token; callback may be null. */
    public void logout(EMCallBack callback) {
        EMClient.getInstance().logout(true, callback);
    }

    /**
     * Messages arrive encrypted by the sender (an "ext" attribute); others are returned as they are.
     * A voice message is left to the chat screen: decrypting it replaces it in its conversation.
     */
    static EMMessage decrypted(EMMessage message) {
        return message.getType() == EMMessage.Type.VOICE || TextUtils.isEmpty(message.getStringAttribute("ext", ""))
                ? message : EncryptUtil.INSTANCE.deEncryptMsg(message);
    }

    public class MessageListener implements EMMessageListener {

        /**
         * Stores each message decrypted (so that searches find it), posts the list (ChatFragment
         * takes its conversation's part), refreshes the conversations, notifies.
         */
        @Override
        public void onMessageReceived(List<EMMessage> received) {
            List<EMMessage> messages = new ArrayList<>();
            for (EMMessage message : received) {
                EMMessage plain = decrypted(message);
                if (plain != message) {
                    EMClient.getInstance().chatManager().updateMessage(plain);
                    EMClient.getInstance().chatManager().saveMessage(plain);
                }
                messages.add(plain);
            }
            EventBus.getDefault().post(new ArrayList<>(messages));
            EventBus.getDefault().post(new RefreshConversationEvent());
            for (EMMessage message : messages) {
                notifyMessage(message);
            }
        }

        @Override
        public void onCmdMessageReceived(List<EMMessage> messages) {
            for (EMMessage message : messages) {
                EMMessage command = decrypted(message);
                String action = ((EMCmdMessageBody) command.getBody()).action();
                if ("NOTICE_MSG_ACTION".equals(action)) {
                    onGroupNotice(command, JsonUtil.INSTANCE.fromJson(command.getStringAttribute("NOTICE_MSG_ACTION", ""), NoticeMessageBean.class));
                } else if (ACTION_DEPARTMENT_MODIFY.equals(action)) {
                    EventBus.getDefault().post(new DepartmentModifyEvent());
                } else if (ChatInfoObj.RECALL_MSG.equals(action)) {
                    // the sender recalled one of its messages: its row becomes the recall tip here too
                    ChatMsgManager.getInstance().setDefaultRecallMsgTips(true, command.getStringAttribute(ChatInfoObj.RECALL_MSG, ""));
                    EventBus.getDefault().post(new RefreshConversationEvent());
                }
            }
        }
    }

    /**
     * A group notice from another member: shown in the group's conversation, the open chat told to
     * refresh the group, and a member removed from it told that the group is gone (reason 1).
     */
    void onGroupNotice(EMMessage command, NoticeMessageBean notice) {
        Member member = MemberManager.INSTANCE.getCurrentLoginMember();
        if (notice == null || member == null) return;
        String groupId = command.getTo();
        ChatMsgManager.getInstance().insertNoticeMsg(groupId, EMConversation.EMConversationType.GroupChat,
                notice.getMessage(), member.getCompanyId(), command.getMsgTime());
        boolean removed = false;
        if (notice.getAction() == NoticeMessageBean.ACTION_GROUP_MEMBER_REMOVE && notice.getData() instanceof List) {
            for (Object uid : (List<?>) notice.getData()) {
                removed |= new BigDecimal(String.valueOf(uid)).longValue() == member.getUid();
            }
        }
        if (removed) {
            EventBus.getDefault().post(new GroupDestroyEvent(groupId, 1));
        } else {
            EventBus.getDefault().post(new GroupUpdateEvent(groupId));
        }
    }

    /**
     * Counts the message for its conversation and shows that conversation's notification, which
     * opens the chat; an app channel, group or contact set to do-not-disturb stays silent.
     */
    void notifyMessage(EMMessage message) {
        CommonNotification notification = CommonNotification.getInstance();
        if (notification.notificationManager == null) return;
        String conversationId = message.conversationId();
        AppData app = AppManager.INSTANCE.getAppData(conversationId);
        ChatGroup group = ChatGroupManager.INSTANCE.getChatGroup(conversationId);
        Contact contact = ContactManager.INSTANCE.getContact(conversationId);
        if ((app != null && !app.canDisturb) || (group != null && group.notDisturb) || (contact != null && !contact.canDisturb)) return;
        Integer count = notification.msgStatisticsMap.get(conversationId);
        int total = count == null ? 1 : count + 1;
        notification.msgStatisticsMap.put(conversationId, total);
        // MsgNotifyBean may wait for the avatar download, so it is built off the main thread.
        ThreadPoolUtils.threadPool.execute(() -> {
            MsgNotifyBean bean = new MsgNotifyBean(new ChatInfoObj(message), application);
            String text = total > 1 ? application.getString(R.string.str_notify_msg_count, total, bean.content) : bean.content;
            show(conversationId.hashCode(), bean.title, text,
                    ResourcesFlusher.chatIntent(application, bean.conversationId, bean.chatType));
        });
    }

    public class ConnectionListener implements EMConnectionListener {
        @Override
        public void onConnected() {
            EventBus.getDefault().post(new EaseMobConnectionEvent());
        }

        /** A sign-in on another device ends this session: MainActivity asks to log in again. */
        @Override
        public void onDisconnected(int errorCode) {
            if (errorCode == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                IPreferences.getInstance(application).saveBooleanData("force_logout_im", true);
                show(NOTIFICATION_FORCE_LOGOUT, application.getString(R.string.logout_tips),
                        application.getString(R.string.other_device_login_relogin_tips),
                        application.getPackageManager().getLaunchIntentForPackage(application.getPackageName()));
            }
            EventBus.getDefault().post(new EaseMobConnectionEvent());
        }
    }

    /** Shows a notification in the app's channel that starts intent. */
    void show(int id, String title, String text, Intent intent) {
        CommonNotification notification = CommonNotification.getInstance();
        if (notification.notificationManager == null) return;
        Context context = application;
        Notification built = new NotificationCompat.Builder(context, notification.packageName)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title)
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(intent == null ? null : PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_IMMUTABLE))
                .build();
        notification.notificationManager.notify(id, built);
    }
}

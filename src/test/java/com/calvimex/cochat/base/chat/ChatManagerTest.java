/*
 * Signs in to the in-process chat server through ChatManager, then feeds it messages and
 * connection events and checks what follows. The checks cover EventBus posts, per-sender unread
 * counts, notifications, group notices written into the conversation, the group-destroyed event
 * when the current member is removed, and the forced-logout flag after a sign-in elsewhere.
 * Main-looper work runs only when idle() is called, so each delivery is followed by idle() before
 * any assertion.
 */
package com.calvimex.cochat.base.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;

import com.calvimex.appbase.IApplication;
import com.calvimex.appbase.utils.IPreferences;
import com.calvimex.appbase.utils.JsonUtil;
import com.calvimex.cochat.base.CommonNotification;
import com.calvimex.cochat.base.event.EaseMobConnectionEvent;
import com.calvimex.cochat.base.event.GroupDestroyEvent;
import com.calvimex.cochat.base.event.GroupUpdateEvent;
import com.calvimex.cochat.base.event.RefreshConversationEvent;
import com.calvimex.cochat.bean.NoticeMessageBean;
import com.calvimex.cochat.bean.UserInfoBean;
import com.calvimex.cochat.db.manager.MemberManager;
import com.calvimex.cochat.testing.TestDb;
import com.calvimex.cochat.util.EncryptUtil;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.InProcessChatServer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What ChatManager, started by CApplication, makes of what the chat SDK hears.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatManagerTest {

    /**
     * Every default-bus event posted after sign-in, in order. A message batch is recorded by
     * onMessages, and onEvent skips Lists because a List matches both subscribers and would
     * otherwise be recorded twice.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * Results handed to the login callback, one per login call.
     */
    private final List<Boolean> logins = new ArrayList<>();

    @Subscribe
    public void onMessages(List<EMMessage> messages) {
        events.add(messages);
    }

    @Subscribe
    public void onEvent(Object event) {
        if (!(event instanceof List)) events.add(event);
    }

    /**
     * The order matters: the database and current member id 1 with chat account u1 are set before
     * login, the server and unread counts are reset, idle() lets the login callback run, and
     * registering last keeps sign-in events out of events.
     */
    @Before
    public void signedIn() {
        TestDb.reset();
        IPreferences.getInstance(IApplication.application).saveLongData("current_member", 1L);
        UserInfoBean me = new UserInfoBean();
        me.uid = 1;
        me.companyId = 10;
        me.easemobAccount = "u1";
        MemberManager.INSTANCE.saveMember(me);
        InProcessChatServer.reset();
        CommonNotification.getInstance().msgStatisticsMap.clear();
        ChatManager.getInstance().login("u1", "im123456", "张伟", logins::add);
        idle();
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A message as another account's app sends it: encrypted by EncryptUtil. */
    private static EMMessage sentBy(String from, EMMessage message) {
        // The sender is set first, then the message goes through the same encryption a sending app
        // applies.
        message.setFrom(from);
        return EncryptUtil.INSTANCE.encryptMsg(message);
    }

    @Test
    public void aReceivedMessageIsPostedCountedAndNotified() throws InterruptedException {
        // The login in signedIn succeeded exactly once.
        assertEquals(Arrays.asList(true), logins);
        InProcessChatServer.deliver(sentBy("u2", EMMessage.createTxtSendMessage("下午开会", "u1")));
        idle();

        // The first post is the received message list, followed by a conversation refresh.
        List<?> received = (List<?>) events.get(0);
        assertEquals("u2", ((EMMessage) received.get(0)).getFrom());
        assertTrue(events.get(1) instanceof RefreshConversationEvent);
        assertEquals(1, (int) CommonNotification.getInstance().msgStatisticsMap.get("u2"));
        Notification shown = null;
        // The notification appears asynchronously, so this polls up to 250 × 20 ms = 5 s, idling
        // the main looper each round; its id is the sender's hashCode.
        for (int i = 0; i < 250 && shown == null; i++) {
            Thread.sleep(20);
            idle();
            shown = shadowOf(CommonNotification.getInstance().notificationManager).getNotification("u2".hashCode());
        }
        assertNotNull(shown);
        assertEquals("下午开会", String.valueOf(shown.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    private static EMMessage groupNotice(int action, Object data) {
        NoticeMessageBean notice = new NoticeMessageBean();
        notice.setId("g5");
        notice.setAction(action);
        notice.setData(data);
        notice.setMessage("李娜修改了群信息");
        EMMessage command = EMMessage.createSendMessage(EMMessage.Type.CMD);
        command.setTo("g5");
        command.setChatType(EMMessage.ChatType.GroupChat);
        command.addBody(new EMCmdMessageBody("NOTICE_MSG_ACTION"));
        command.setAttribute("NOTICE_MSG_ACTION", JsonUtil.INSTANCE.toJson(notice));
        return sentBy("u2", command);
    }

    @Test
    public void groupNoticesShowInTheGroupAndRemovingMeEndsIt() {
        // The current account must be a member for the group's notices to be handled.
        InProcessChatServer.setGroupMembers("g5", Arrays.asList("u1", "u2"));
        InProcessChatServer.deliver(groupNotice(NoticeMessageBean.ACTION_GROUP_UPDATE_NAME, null));
        idle();
        // A name-update notice posts GroupUpdateEvent for the group and writes the notice's text
        // as the group conversation's last text message.
        assertEquals("g5", ((GroupUpdateEvent) events.get(events.size() - 1)).easemobId);
        EMMessage shown = EMClient.getInstance().chatManager().getConversation("g5").getLastMessage();
        assertEquals("李娜修改了群信息", ((EMTextMessageBody) shown.getBody()).getMessage());

        events.clear();
        // The removed ids include 1, the current member's uid, so the group ends for this account
        // with reason 1.
        InProcessChatServer.deliver(groupNotice(NoticeMessageBean.ACTION_GROUP_MEMBER_REMOVE, Arrays.asList(3L, 1L)));
        idle();
        GroupDestroyEvent gone = (GroupDestroyEvent) events.get(events.size() - 1);
        assertEquals("g5", gone.easemobId);
        assertEquals(1, gone.reason);
    }

    @Test
    public void aSignInElsewhereMarksForceLogout() {
        // An empty password makes the second login report false, and the forced-logout flag is
        // still unset.
        ChatManager.getInstance().login("u1", "", "张伟", logins::add);
        idle();
        assertEquals(Arrays.asList(true, false), logins);
        IPreferences prefs = IPreferences.getInstance(IApplication.application);
        assertFalse(prefs.getBooleanData("force_logout_im", false));

        // Calling the listener directly stands in for the SDK reporting a sign-in on another
        // device. This sets the flag, posts a connection event and shows the forced-logout
        // notification.
        ChatManager.getInstance().connectionListener.onDisconnected(EMError.USER_LOGIN_ANOTHER_DEVICE);

        assertTrue(prefs.getBooleanData("force_logout_im", false));
        assertTrue(events.get(0) instanceof EaseMobConnectionEvent);
        assertNotNull(shadowOf(CommonNotification.getInstance().notificationManager).getNotification(ChatManager.NOTIFICATION_FORCE_LOGOUT));
    }
}

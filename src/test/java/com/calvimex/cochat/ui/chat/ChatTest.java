/*
 * Robolectric tests that drive the chat screens end to end through AppDriver, against a
 * ReplacementServer that is started before each test and stopped after it. Each test logs in with
 * phone 13800000001, whose chat user is u1, while the Chats helpers encrypt messages from other
 * accounts and deliver them into InProcessChatServer. Tests then walk the UI by view id or visible
 * text and check four things: the screen, the EMClient conversations, the app's managers and the
 * posted notifications. Order matters inside a test: an arrival is waited for with waitFor before
 * texts() is read, and each tap that changes screen is followed by waitForScreen before the next
 * step.
 */
package com.calvimex.cochat.ui.chat;

import static com.calvimex.cochat.ui.chat.Chats.appNotice;
import static com.calvimex.cochat.ui.chat.Chats.arrives;
import static com.calvimex.cochat.ui.chat.Chats.groupNotice;
import static com.calvimex.cochat.ui.chat.Chats.longPress;
import static com.calvimex.cochat.ui.chat.Chats.notification;
import static com.calvimex.cochat.ui.chat.Chats.pull;
import static com.calvimex.cochat.ui.chat.Chats.rowOf;
import static com.calvimex.cochat.ui.chat.Chats.rows;
import static com.calvimex.cochat.ui.chat.Chats.signInAs;
import static com.calvimex.cochat.ui.chat.Chats.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.calvimex.chatbase.view.ChatRowNoticeMsg;
import com.calvimex.chatbase.view.ChatRowReceiveText;
import com.calvimex.chatbase.view.ChatRowText;
import com.calvimex.cochat.adapter.ChatAdapter;
import com.calvimex.cochat.base.CommonNotification;
import com.calvimex.cochat.bean.NoticeMessageBean;
import com.calvimex.cochat.db.entity.AppData;
import com.calvimex.cochat.db.manager.AppManager;
import com.calvimex.cochat.db.manager.ChatGroupManager;
import com.calvimex.cochat.testing.AppDriver;
import com.calvimex.cochat.util.EncryptUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.InProcessChatServer;
import com.smartcloud.cochat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.ReplacementServer;

/**
 * Chat from the start: receiving, the conversation tab, opening a conversation, sending text, the chat settings,
 * searching messages and the rows that show them. 张伟 (u1) is signed in; 李娜 (u2) and 王强 (u3) write to him.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * One server per test: start() creates it and stop() ends it, so no test sees another's server
     * object.
     */
    private ReplacementServer server;

    @Before
    public void start() {
        server = ReplacementServer.startForApp();
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void aMessageArrivesInItsConversationOnTheTabWithANotification() throws Exception {
        AppDriver app = AppDriver.loginAs("13800000001", "123456");
        // The last argument is the companyId attribute; 1 is the signed-in company, so the message
        // belongs on this tab.
        arrives("u2", "u1", "下午三点开会", 1);

        app.waitFor("下午三点开会");
        List<String> shown = app.texts();
        // texts() gives visible strings in screen order, so these checks pin the row layout: the
        // unread count follows the last message, and the sender name sits two entries before it.
        assertEquals("1", shown.get(shown.indexOf("下午三点开会") + 1));
        assertEquals("李娜", shown.get(shown.indexOf("下午三点开会") - 2));
        // arrives() delivered the message encrypted by encryptMsg, so finding plain text as the
        // conversation's last message shows the app stores it decrypted.
        assertEquals("下午三点开会", text(EMClient.getInstance().chatManager().getConversation("u2").getLastMessage()));
        // notification() looks up the id conversationId.hashCode() up to 100 times, 20 ms apart,
        // idling the main looper each time, so a missing notification costs about two seconds
        // before null.
        Notification notice = notification("u2");
        assertEquals("李娜", String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("下午三点开会", String.valueOf(notice.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }

    @Test
    public void theConversationTabListsTheCompanysConversationsNewestFirstAndSearches() {
        // Sent before login so the channel's conversation already exists when the tab first loads;
        // an app notice carries its text and ext encrypted with the app's key.
        appNotice("sysa_notice", "u1", "本周五下午全员大会");
        AppDriver app = AppDriver.loginAs("13800000001", "123456");
        // the notice channel's row is named after its app, which the apps tab saves after the list first shows
        List<String> first = app.texts();
        assertEquals("公告", first.get(first.indexOf("本周五下午全员大会") - 2));
        arrives("u2", "u1", "早上好", 1);
        arrives("u2", "u1", "周报发你了", 1);
        arrives("u3", "u1", "会议室订好了", 1);
        // Company id 2 is not the signed-in company, so this message must not appear on the tab,
        // as checked below.
        arrives("u4", "u1", "远山的报价单", 2);

        // Waiting for the last arrival lets the earlier three be listed too; u3 wrote last, so its
        // row is newer and sits above u2's.
        List<String> shown = app.waitFor("会议室订好了").texts();
        assertTrue(shown.indexOf("王强") < shown.indexOf("李娜"));
        // u2 sent two messages, so its row's unread count is 2.
        assertEquals("2", shown.get(shown.indexOf("周报发你了") + 1));
        assertFalse(app.isShown("远山的报价单"));

        // The 800 ms pause gives the search typed into et_search time to list its results before a
        // match is tapped.
        app.tap("view_search").waitForScreen("SearchActivity").type("et_search", "周报").pause(800);
        app.tap("周报发你了").waitForScreen("ChatActivity");
        assertEquals("李娜", ((TextView) app.find("header_title_text_tv")).getText().toString());
        // Two backs leave the chat and the search screen; tapping the u3 name on the tab then
        // opens that conversation.
        app.back().back().tap("王强").waitForScreen("ChatActivity").waitFor("会议室订好了");
        assertEquals("王强", ((TextView) app.find("header_title_text_tv")).getText().toString());
    }

    /** A long press on a conversation opens its menu: pin, do not disturb (a person's and a group's), delete. */
    @Test
    public void aConversationsMenuPinsMutesAndDeletesIt() throws Exception {
        AppDriver app = AppDriver.loginAs("13800000001", "123456");
        arrives("u3", "u1", "报表发你了", 1);
        arrives("u2", "u1", "收到", 1);
        List<String> shown = app.waitFor("收到").texts();
        // With nothing pinned, rows follow message time: u2 wrote last, so its row is above u3's.
        assertTrue(shown.indexOf("李娜") < shown.indexOf("王强"));
        // Pinning lifts u3's older conversation above u2's; unpinning restores time order.
        shown = longPress(app, "王强").tap("置顶聊天").texts();
        assertTrue(shown.indexOf("王强") < shown.indexOf("李娜"));
        shown = longPress(app, "王强").tap("取消置顶").texts();
        assertTrue(shown.indexOf("李娜") < shown.indexOf("王强"));

        // Clears the notifications posted so far, so the null check below can only see one posted
        // after muting.
        CommonNotification.getInstance().notificationManager.cancelAll();
        longPress(app, "李娜").tap("消息免打扰");
        arrives("u2", "u1", "在吗", 1);
        shown = app.waitFor("在吗").texts();
        // Muting still counts unread messages (the badge reaches 2) but posts no notification;
        // unmuting brings notifications back.
        assertEquals("2", shown.get(shown.indexOf("在吗") + 1));
        assertNull(notification("u2"));
        longPress(app, "李娜").tap("取消免打扰");
        arrives("u2", "u1", "回个话", 1);
        assertNotNull(notification("u2"));

        app.tap("conversation_more_iv").tap("发起群聊").waitForScreen("SelectContactActivity");
        // Creating a group from the more menu opens its chat, and the invite notice confirms the
        // group exists.
        app.tap("李娜").tap("王强").tap("btn_save").waitForScreen("ChatActivity").waitFor("张伟邀请李娜、王强加入了群聊");
        app.back();
        longPress(app, "张伟、李娜、王强的群聊").tap("消息免打扰");
        shown = longPress(app, "张伟、李娜、王强的群聊").tap("置顶聊天").texts();
        // The muted and pinned group sorts above u2's conversation.
        assertTrue(shown.indexOf("张伟、李娜、王强的群聊") < shown.indexOf("李娜"));
        // Takes the first group with this display name, which assumes only one was created in this
        // test.
        String group = ChatGroupManager.INSTANCE.getChatGroupByName("张伟、李娜、王强的群聊").get(0).getEasemobId();
        // Built by hand because arrives() makes only one-to-one chats: group chat type, sender u2,
        // company 1, then encrypted as a colleague's app does.
        EMMessage toGroup = EMMessage.createTxtSendMessage("周五聚餐", group);
        toGroup.setChatType(EMMessage.ChatType.GroupChat);
        toGroup.setFrom("u2");
        toGroup.setAttribute("companyId", 1L);
        InProcessChatServer.deliver(EncryptUtil.INSTANCE.encryptMsg(toGroup));
        app.waitFor("周五聚餐");
        // The group was muted, so its message arrives without a notification.
        assertNull(notification(group));

        longPress(app, "李娜").tap("删除聊天");
        assertFalse(app.texts().contains("李娜"));
        // Switching tabs and back checks the deletion holds on reload, and the EMClient
        // conversation is gone as well.
        assertFalse(app.tap("通讯录").tap("消息").texts().contains("李娜"));
        assertNull(EMClient.getInstance().chatManager().getConversation("u2"));
    }

    @Test
    public void aConversationShowsItsLatestMessagesAndOlderOnesOnPull() throws Exception {
        // Each arrival gets a time at least 1 ms after the previous one through lastTime in
        // arrives(), so the 20 messages have a fixed order.
        for (int i = 1; i <= 20; i++) arrives("u2", "u1", "第" + i + "条", 1);
        AppDriver app = AppDriver.loginAs("13800000001", "123456");

        app.tap("第20条").waitForScreen("ChatActivity").pause(300);
        // The chat first shows the latest 15; one pull loads the remaining 5 (20 in all), with the
        // oldest first in the adapter's mData.
        assertEquals(15, rows(app).getItemCount());
        pull(app);
        assertEquals(20, rows(app).getItemCount());
        assertEquals("第1条", text(((ChatAdapter) rows(app)).mData.get(0).getEMMessage()));
        // A further pull finds nothing older and shows the no_more_data text.
        pull(app);
        assertTrue(app.isShown(app.current().getString(R.string.no_more_data)));
    }

    @Test
    public void aConversationOpensFromAProfileAndFromItsNotification() throws Exception {
        AppDriver app = AppDriver.loginAs("13800000001", "123456");
        app.tap("通讯录").tap("研发部").tap("移动开发组").tap("李娜").waitForScreen("UserInfoActivity");
        app.tap("view_start_conversation").waitForScreen("ChatActivity");
        assertEquals("李娜", ((TextView) app.find("header_title_text_tv")).getText().toString());
        // Four backs unwind the chat, the profile and the two department levels to the contacts
        // tab before switching to the messages tab.
        app.back().back().back().back().tap("消息");

        arrives("u3", "u1", "材料放你桌上了", 1);
        app.waitFor("材料放你桌上了");
        // Starts ChatActivity with the intent that the notification's contentIntent holds, read
        // through the Robolectric shadow, so the test opens exactly what tapping the notification
        // would.
        AppDriver opened = AppDriver.start(ChatActivity.class, shadowOf(notification("u3").contentIntent).getSavedIntent());
        opened.pause(300).waitFor("材料放你桌上了");
        assertEquals("王强", ((TextView) opened.find("header_title_text_tv")).getText().toString());
    }

    @Test
    public void sentTextWithAnEmojiIsStoredSentAndReachesThePeerEncrypted() {
        AppDriver app = AppDriver.loginAs("13800000001", "123456");
        arrives("u2", "u1", "方案看了吗", 1);
        app.waitFor("方案看了吗").tap("方案看了吗").waitForScreen("ChatActivity");
        // The send button stays hidden while the input is empty.
        assertFalse(app.current().findViewById(R.id.chat_room_sent_msg_bt).isShown());

        app.type("chat_room_content_et", "看了");
        ((EditText) app.find("chat_room_content_et")).setSelection(2);
        app.tap("chat_room_select_face_iv");
        GridView faces = app.find("chat_expression_index_item_gv");
        // Clicks the first face in the grid, which adds the bracketed face code to the text.
        faces.performItemClick(faces.getChildAt(0), 0, 0);
        app.tap("chat_room_sent_msg_bt").pause(300);

        EMMessage sent = EMClient.getInstance().chatManager().getConversation("u2").getLastMessage();
        // Stored text keeps the bracketed code, while the sent row below shows it as one ImageSpan
        // over the object replacement character.
        assertEquals("看了[微笑]", text(sent));
        assertEquals(EMMessage.Status.SUCCESS, sent.status());
        // After sending, the input is cleared and the send button is hidden again.
        assertEquals("", ((TextView) app.find("chat_room_content_et")).getText().toString());
        assertFalse(app.current().findViewById(R.id.chat_room_sent_msg_bt).isShown());
        TextView row = app.find("看了￼");
        assertEquals(1, ((Spanned) row.getText()).getSpans(0, row.length(), ImageSpan.class).length);

        // Signs the chat client in as u2 to read what the peer holds: the message is encrypted
        // there, and deEncryptMsg restores the sent text.
        signInAs("u2");
        EMMessage received = EMClient.getInstance().chatManager().getConversation("u1").getLastMessage();
        assertNotEquals("看了[微笑]", text(received));
        assertEquals("看了[微笑]", text(EncryptUtil.INSTANCE.deEncryptMsg(received)));
    }

    @Test
    public void theSettingsOfAChatAndOfTheNoticeChannel() throws Exception {
        AppDriver app = AppDriver.loginAs("13800000001", "123456");
        arrives("u2", "u1", "在吗", 1);
        app.waitFor("在吗").tap("在吗").waitForScreen("ChatActivity");
        app.tap("chat_more_iv").waitForScreen("ChatSettingActivity");
        assertEquals("李娜", ((TextView) app.find("tv_name")).getText().toString());
        app.tap("btn_user_info").waitForScreen("UserInfoActivity").waitFor("Android工程师");
        // Three backs leave the profile, the settings and the chat, returning to the tab.
        app.back().back().back();

        appNotice("sysa_notice", "u1", "本周五下午全员大会");
        app.waitFor("本周五下午全员大会").tap("本周五下午全员大会").waitForScreen("ChatActivity");
        assertEquals("公告", ((TextView) app.find("header_title_text_tv")).getText().toString());
        // The notice channel's chat hides the input panel, so it cannot be replied to.
        assertFalse(app.current().findViewById(R.id.chat_room_msg_content_panel_ll).isShown());
        app.tap("chat_more_iv").waitForScreen("AppNoticeSettingActivity");
        // Both switches are written to the channel's AppData: pinned, and no longer allowed to
        // disturb.
        app.tap("switch_app_top").tap("switch_app_disturb");
        AppData channel = AppManager.INSTANCE.getAppData("sysa_notice");
        assertTrue(channel.isTop);
        assertFalse(channel.canDisturb);
        app.back().back();

        arrives("u2", "u1", "收到请回复", 1);
        appNotice("sysa_notice", "u1", "下周一放假");
        List<String> shown = app.waitFor("收到请回复").waitFor("下周一放假").texts();
        assertTrue(shown.indexOf("公告") < shown.indexOf("李娜"));
        // The muted channel gets no notification for its new notice.
        assertNull(notification("sysa_notice"));

        arrives("u9", "u1", "还记得我吗", 1);
        app.waitFor("还记得我吗").tap("还记得我吗").waitForScreen("ChatActivity").tap("chat_more_iv");
        // In u9's chat, chat_more_iv opens no settings screen, so the app stays on ChatActivity.
        assertEquals("ChatActivity", app.current().getClass().getSimpleName());
    }

    @Test
    public void aSearchInAConversationHighlightsTheMatchesAndJumpsToOne() {
        AppDriver app = AppDriver.loginAs("13800000001", "123456");
        for (int i = 1; i <= 30; i++) arrives("u2", "u1", "第" + i + "条", 1);
        app.waitFor("第30条").tap("第30条").waitForScreen("ChatActivity").tap("chat_more_iv").tap("btn_user_chat_record");
        // The query "第12" matches only one of the 30 messages.
        app.waitForScreen("ChatRecordActivity").type("et_chat_record_search", "第12").waitFor("第12条");

        TextView hit = app.find("第12条");
        ForegroundColorSpan[] marks = ((Spanned) hit.getText()).getSpans(0, hit.length(), ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals(0, ((Spanned) hit.getText()).getSpanStart(marks[0]));
        // One highlight covers characters 0 to 3, the three characters of the query.
        assertEquals(3, ((Spanned) hit.getText()).getSpanEnd(marks[0]));
        app.tap("第12条").waitForScreen("ChatActivity").pause(300);
        // Jumping to the hit shows message 12 and leaves the newest, message 30, off screen.
        assertTrue(app.isShown("第12条"));
        assertFalse(app.isShown("第30条"));

        // Four backs return through the chat, record search, settings and first chat to the tab;
        // the global query "第2" matches message 2 and messages 20 to 29, eleven in all, shown as
        // one summary row for the conversation.
        app.back().back().back().back().tap("view_search").type("et_search", "第2").pause(800);
        app.tap("11条相关聊天记录").waitForScreen("ChatRecordListActivity").tap("第23条").waitForScreen("ChatActivity");
        assertTrue(app.pause(300).isShown("第23条"));
        assertFalse(app.isShown("第30条"));
    }

    @Test
    public void textsAndNoticesShowInTheirRows() {
        AppDriver app = AppDriver.loginAs("13800000001", "123456");
        arrives("u2", "u1", "周末加班吗", 1);
        app.waitFor("周末加班吗").tap("周末加班吗").waitForScreen("ChatActivity");
        app.type("chat_room_content_et", "不加").tap("chat_room_sent_msg_bt").pause(300);
        // rowOf climbs parents to the BaseChatRow, so these checks see the row type: received and
        // sent texts use different classes.
        assertEquals(ChatRowReceiveText.class, rowOf(app, "周末加班吗").getClass());
        assertEquals(ChatRowText.class, rowOf(app, "不加").getClass());
        app.back();

        // A group notice command with the update-notice action is expected to show as a notice row
        // in that group's chat.
        groupNotice("u2", "cg1", NoticeMessageBean.ACTION_GROUP_UPDATE_NOTICE, "李娜修改了群公告");
        app.waitFor("李娜修改了群公告").tap("李娜修改了群公告").waitForScreen("ChatActivity");
        assertEquals(ChatRowNoticeMsg.class, rowOf(app, "李娜修改了群公告").getClass());
    }
}

/*
 * These Robolectric tests drive the app through AppDriver against a ReplacementServer that is
 * started before each test and stopped after it. Each test begins in chatWithLiNa, where u1 signs
 * in, two messages from u2 arrive, and the conversation opens. The tests then tap visible labels
 * and resource ids and check both the screen and the conversations stored by the chat client.
 * Messages from the other side are built here, encrypted with EncryptUtil and handed to
 * InProcessChatServer.deliver, just as in ChatMediaTest.
 */
package com.calvimex.cochat.ui.chat;

import static com.calvimex.cochat.ui.chat.Chats.arrives;
import static com.calvimex.cochat.ui.chat.Chats.longPress;
import static com.calvimex.cochat.ui.chat.Chats.rowOf;
import static com.calvimex.cochat.ui.chat.Chats.signInAs;
import static com.calvimex.cochat.ui.chat.Chats.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calvimex.chatbase.view.ChatRowRecallMsg;
import com.calvimex.cochat.testing.AppDriver;
import com.calvimex.cochat.util.EncryptUtil;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.InProcessChatServer;
import com.smartcloud.cochat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.ReplacementServer;

/**
 * What a user does to messages in an open conversation: the long-press menu (copy, delete, forward, several at once),
 * recalling, resending a failed message. 张伟 (u1) is signed in and talks with 李娜 (u2); 王强 (u3) is a colleague.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatActionsTest {
    private ReplacementServer server;

    @Before
    public void start() {
        // Each test gets its own server, and the matching stop() releases it after the test.
        server = ReplacementServer.startForApp();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * This only works once 多选 has put the list into multi-select mode, where each row has the
     * checkbox. The settle() lets the tick take effect before the next tap.
     */
    private static void tick(AppDriver app, String text) {
        ((CheckBox) rowOf(app, text).findViewById(R.id.chat_select_cb)).performClick();
        app.settle();
    }

    /** Signs in as 张伟 with two messages from 李娜, and opens that conversation. */
    private static AppDriver chatWithLiNa() {
        AppDriver app = AppDriver.loginAs("13800000001", "123456");
        // Both messages go from u2 to u1 before the conversation is opened, so it opens with
        // exactly two messages, 你好 first.
        arrives("u2", "u1", "你好", 1);
        arrives("u2", "u1", "明天见", 1);
        // The conversation is tapped by the text of its latest message. The pause gives the
        // message list time to render.
        return app.waitFor("明天见").tap("明天见").waitForScreen("ChatActivity").pause(300);
    }

    @Test
    public void theMenuCopiesForwardsAndDeletesOneMessage() {
        AppDriver app = chatWithLiNa();
        longPress(app, "你好").tap("复制");
        // The copied text is read back from the clipboard of the current activity.
        ClipboardManager clipboard = (ClipboardManager) app.current().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("你好", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        longPress(app, "你好").tap("转发").waitForScreen("SelectContactActivity").tap("王强").tap("btn_save");
        assertTrue(app.waitForScreen("ChatActivity").waitFor("已发送").isShown("你好"));
        // The forwarded copy is the last message of the u3 conversation, and SUCCESS shows it was
        // accepted by the server.
        EMMessage forwarded = EMClient.getInstance().chatManager().getConversation("u3").getLastMessage();
        assertEquals("你好", text(forwarded));
        assertEquals(EMMessage.Status.SUCCESS, forwarded.status());

        longPress(app, "你好").tap("删除");
        assertFalse(app.isShown("你好"));
        // Deleting one of the two messages leaves a count of 1.
        assertEquals(1, EMClient.getInstance().chatManager().getConversation("u2").getAllMsgCount());
    }

    @Test
    public void severalMessagesAreForwardedAsOneRecordThatOpensOrDeletedTogether() {
        AppDriver app = chatWithLiNa();
        longPress(app, "你好").tap("多选");
        // With nothing ticked, forward and delete only show their prompts and do nothing else.
        app.tap("more_action_forward_iv");
        assertTrue(app.isShown("请选择需要转发的消息"));
        app.tap("more_action_delete_iv");
        assertTrue(app.isShown("请选择需要删除的消息"));

        tick(app, "你好");
        tick(app, "明天见");
        app.tap("more_action_forward_iv").waitForScreen("SelectContactActivity").tap("王强").tap("btn_save");
        // Back in ChatActivity after the 已发送 toast, the check is that the input box is shown.
        assertTrue(app.waitForScreen("ChatActivity").waitFor("已发送").find("chat_room_content_et").isShown());
        EMMessage record = EMClient.getInstance().chatManager().getConversation("u3").getLastMessage();
        assertEquals(EMMessage.Status.SUCCESS, record.status());
        // The two messages travel as one record message. Its msg_forward attribute holds their
        // contents, and the second message's text is in it.
        assertTrue(record.getStringAttribute("msg_forward", "").contains("明天见"));

        app.back().tap("王强").waitForScreen("ChatActivity");
        TextView preview = app.find("李娜和张伟的聊天记录");
        // The record row's title and its content view share a parent. The preview lists one
        // "sender:text" line per message, joined by a newline.
        assertEquals("李娜:你好\n李娜:明天见", ((TextView) ((View) preview.getParent()).findViewById(R.id.forward_msg_content_tv)).getText().toString());
        app.tap("李娜和张伟的聊天记录").waitForScreen("ForwardMsgRecordActivity");
        assertTrue(app.isShown("你好") && app.isShown("明天见"));

        // Two backs leave the record screen and the u3 chat, then the u2 conversation is opened
        // again.
        app.back().back().tap("李娜").waitForScreen("ChatActivity");
        longPress(app, "你好").tap("多选");
        tick(app, "你好");
        tick(app, "明天见");
        app.tap("more_action_delete_iv");
        assertFalse(app.isShown("你好") || app.isShown("明天见"));
        // Deleting both ticked messages empties the stored conversation.
        assertEquals(0, EMClient.getInstance().chatManager().getConversation("u2").getAllMsgCount());
    }

    @Test
    public void aRecalledMessageBecomesTheTipOnBothSides() {
        AppDriver app = chatWithLiNa();
        app.type("chat_room_content_et", "文件发错了").tap("chat_room_sent_msg_bt").pause(300);
        // Received messages offer no recall. Tapping 复制 then closes the menu.
        assertFalse(longPress(app, "你好").isShown("撤回"));
        app.tap("复制");
        longPress(app, "文件发错了").tap("撤回");
        assertEquals(ChatRowRecallMsg.class, rowOf(app, "你撤回了一条消息").getClass());
        EMMessage tip = EMClient.getInstance().chatManager().getConversation("u2").getLastMessage();
        // The tip replaces the recalled message in the store and carries a non-empty RECALL_MSG
        // attribute.
        assertNotEquals("", tip.getStringAttribute("RECALL_MSG", ""));

        // 李娜 recalls "明天见": her app tells the conversation by the same command
        EMMessage sent = EMClient.getInstance().chatManager().getConversation("u2").getAllMessages().get(1);
        // The recall is a CMD message whose body action and attribute are both RECALL_MSG, with
        // the attribute holding the id of the target. It carries companyId 1 and is encrypted like
        // any incoming message.
        EMMessage command = EMMessage.createSendMessage(EMMessage.Type.CMD);
        command.setFrom("u2");
        command.setTo("u1");
        command.addBody(new EMCmdMessageBody("RECALL_MSG"));
        command.setAttribute("RECALL_MSG", sent.getMsgId());
        command.setAttribute("companyId", 1L);
        InProcessChatServer.deliver(EncryptUtil.INSTANCE.encryptMsg(command));
        app.waitFor("李娜撤回了一条消息");
        assertFalse(app.isShown("明天见"));
        assertEquals(ChatRowRecallMsg.class, rowOf(app, "李娜撤回了一条消息").getClass());
        // The count stays at 3 because the recall replaces rather than adds: 你好, 明天见 and the first
        // tip become 你好 and two tips.
        assertEquals(3, EMClient.getInstance().chatManager().getConversation("u2").getAllMsgCount());

        // 李娜 was away when 张伟 recalled "文件发错了": her app hears the recall when she signs in
        app.back().tap("我的").tap("view_setting").tap("view_logout").waitForScreen("LoginActivity");
        // u2 signs in after the recall was sent and still sees the tip in place of the message.
        app.type("et_username", "13800000002").type("et_password", "123456").tap("btn_login").waitForScreen("MainActivity");
        app.waitFor("张伟").tap("张伟").waitForScreen("ChatActivity").waitFor("张伟撤回了一条消息");
        assertFalse(app.isShown("文件发错了"));
    }

    @Test
    public void aFailedMessageIsResentOnceAndEncrypted() {
        AppDriver app = chatWithLiNa();
        // While the server is unreachable the send fails, and the row shows its send-state view.
        InProcessChatServer.setReachable(false);
        app.type("chat_room_content_et", "网断了吗").tap("chat_room_sent_msg_bt").pause(300);
        View failed = rowOf(app, "网断了吗").findViewById(R.id.chat_list_send_state_tv);
        assertTrue(failed.isShown());

        // the network is back; 李娜's phone listens
        InProcessChatServer.setReachable(true);
        // The listener is registered after signing in as u2, so heard collects only what u2
        // receives from the resend on.
        signInAs("u2");
        List<EMMessage> heard = new ArrayList<>();
        EMClient.getInstance().chatManager().addMessageListener(new EMMessageListener() {
            @Override
            public void onMessageReceived(List<EMMessage> messages) {
                heard.addAll(messages);
            }

            @Override
            public void onCmdMessageReceived(List<EMMessage> messages) {
            }
        });
        failed.performClick();
        // Tapping the failed state asks for confirmation, and the OK button is found by its string
        // resource.
        app.settle().tap(app.current().getString(R.string.ok)).pause(300);

        // Exactly one delivery happens. Its body is ciphertext that EncryptUtil decrypts back to
        // the typed text, and the failed marker is hidden afterwards.
        assertEquals(1, heard.size());
        assertNotEquals("网断了吗", text(heard.get(0)));
        assertEquals("网断了吗", text(EncryptUtil.INSTANCE.deEncryptMsg(heard.get(0))));
        assertFalse(failed.isShown());
    }
}

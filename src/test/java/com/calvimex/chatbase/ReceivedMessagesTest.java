/*
 * Drives incoming-message paths against InProcessChatServer. Each test signs in as one account,
 * has a message delivered or sent, and then reads the result as the receiving account. It runs the
 * Robolectric main looper by hand so that queued delivery callbacks finish before any check. One
 * test checks that a message naming the reader is flagged in the conversation row only while
 * unread. The other taps a received voice row and expects the clip to be downloaded and the
 * message marked as listened.
 */
package com.calvimex.chatbase;

import static com.calvimex.cochat.ui.chat.Chats.signInAs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.calvimex.chatbase.bean.ChatInfoObj;
import com.calvimex.chatbase.bean.ConversationObj;
import com.calvimex.chatbase.view.ChatRowReceiveVoice;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.chat.InProcessChatServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;

/**
 * Messages that arrive from other accounts, through the chat service.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceivedMessagesTest {

    /**
     * Runs before each test: it initialises the client and wipes the server, so conversations from
     * one test never show up in another.
     */
    @Before
    public void freshService() {
        EMClient.getInstance().init(RuntimeEnvironment.getApplication(), null);
        InProcessChatServer.reset();
    }

    @Test
    public void anUnreadMessageThatNamesMeIsFlaggedUntilRead() {
        // The receiver signs in before delivery so the message lands in its conversations.
        signInAs("bob");
        EMMessage mention = EMMessage.createTxtSendMessage("@Bob 看一下", "bob");
        mention.setFrom("alice");
        // The notify list names "BOB" while the signed-in account is "bob", and the flag is still
        // expected, so the match must ignore case.
        mention.setAttribute("NotifyPerson", "{\"beNotifyPersons\":[{\"easeAccount\":\"BOB\",\"nickname\":\"Bob\"}]}");
        InProcessChatServer.deliver(mention);
        // Delivery callbacks are posted to the main looper, and they only run when it is idled.
        shadowOf(Looper.getMainLooper()).idle();

        // Conversations are keyed by the other party's account, here the sender.
        EMConversation conversation = EMClient.getInstance().chatManager().getConversation("alice");
        ConversationObj row = new ConversationObj();
        row.setEmConversation(conversation);
        assertTrue(row.getMsgTipsBean().isHasNotifyMe());

        conversation.markAllMessagesAsRead();
        ConversationObj readRow = new ConversationObj();
        readRow.setEmConversation(conversation);
        // Once everything is read, the row has no tips bean at all, not just a cleared flag.
        assertNull(readRow.getMsgTipsBean());
    }

    @Test
    public void tappingAReceivedVoiceFetchesTheClipAndMarksItHeard() throws Exception {
        File clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "PRESS_alice.aac");
        // Four known bytes let the downloaded copy be compared byte for byte.
        Files.write(clip.toPath(), new byte[]{1, 2, 3, 4});
        signInAs("alice");
        EMClient.getInstance().chatManager().sendMessage(EMMessage.createVoiceSendMessage(clip.getPath(), 4, "bob"));
        shadowOf(Looper.getMainLooper()).idle();
        // Switching accounts after the send makes the same message appear on bob's side as a
        // received message.
        signInAs("bob");
        EMMessage voice = EMClient.getInstance().chatManager().getConversation("alice").getLastMessage();
        File local = new File(((EMVoiceMessageBody) voice.getBody()).getLocalUrl());
        // The clip is not yet local, so any file found later must have been fetched by the click.
        assertFalse(local.exists());

        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ChatRowReceiveVoice row = (ChatRowReceiveVoice) screen.getLayoutInflater()
                .inflate(com.smartcloud.cochat.R.layout.chat_row_view_receive_voice, null);
        row.setChatInfoObj(new ChatInfoObj(voice));
        // Runs AsyncTask work inline, so the download finishes inside performClick.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        row.msg_content_ll.performClick();
        // Idling delivers any results the task posted back to the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(local.toPath()));
        // The message is fetched again through the chat manager by its id, so the listened flag is
        // read from there rather than from the object held here.
        assertTrue(EMClient.getInstance().chatManager().getMessage(voice.getMsgId()).isListened());
    }
}

package com.calvimex.cochat.ui.chat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calvimex.appbase.utils.JsonUtil;
import com.calvimex.cochat.base.CommonNotification;
import com.calvimex.chatbase.view.BaseChatRow;
import com.calvimex.cochat.bean.NoticeMessageBean;
import com.calvimex.cochat.testing.AppDriver;
import com.calvimex.cochat.util.EncryptUtil;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMCmdMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.InProcessChatServer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import backend.ReplacementServer;

/** What the chat tests share: messages from other accounts, and the gestures AppDriver has no word for. */
public final class Chats {
    private Chats() {
    }

    private static long lastTime;

    /**
     * A text that a colleague's app sends in company companyId: encrypted by EncryptUtil, as that app does. Each
     * is sent at least a millisecond after the one before, as people write.
     */
    static EMMessage arrives(String from, String to, String text, long companyId) {
        EMMessage message = EMMessage.createTxtSendMessage(text, to);
        lastTime = Math.max(lastTime + 1, message.getMsgTime());
        message.setMsgTime(lastTime);
        message.setFrom(from);
        message.setAttribute("companyId", companyId);
        InProcessChatServer.deliver(EncryptUtil.INSTANCE.encryptMsg(message));
        return message;
    }

    /** A card (a message carrying the card's attribute) that a colleague's app sends. */
    static void card(String from, String to, String attribute, String json, String text) {
        EMMessage message = EMMessage.createTxtSendMessage(text, to);
        message.setFrom(from);
        message.setAttribute(attribute, json);
        message.setAttribute("companyId", 1L);
        InProcessChatServer.deliver(EncryptUtil.INSTANCE.encryptMsg(message));
    }

    /** A card that an app channel of the company server sends: text and attributes encrypted with the app's key. */
    static void appCard(String from, String to, String attribute, String json, String text) {
        EMMessage card = EMMessage.createTxtSendMessage(EncryptUtil.INSTANCE.encrypt(text), to);
        card.setFrom(from);
        JsonObject ext = new JsonObject();
        ext.addProperty("companyId", 1);
        ext.addProperty(attribute, json);
        card.setAttribute("ext", EncryptUtil.INSTANCE.encrypt(ext.toString()));
        InProcessChatServer.deliver(card);
    }

    /**
     * A colleague's own phone talking to the company server: the app's protocol (the parameters encrypted into the
     * sign field as the app does, the token header) spoken directly.
     */
    static final class Phone {
        private final String server;
        private String token = "";

        Phone(ReplacementServer server, String phone) throws IOException {
            this.server = server.url();
            post("user/stateless/v1/login", "phoneNum", phone, "password", "123456");
        }

        /** Calls the company's (c1) endpoint path with the parameters given as name, value, ...; returns the reply's data. */
        JsonElement call(String path, String... params) throws IOException {
            return post("c1/stateful/V1/" + path, params);
        }

        private JsonElement post(String path, String... params) throws IOException {
            JsonObject json = new JsonObject();
            for (int i = 0; i < params.length; i += 2) json.addProperty(params[i], params[i + 1]);
            HttpURLConnection connection = (HttpURLConnection) new URL(server + path).openConnection();
            connection.setDoOutput(true);
            connection.setRequestProperty("token", token);
            connection.getOutputStream().write(("sign=" + URLEncoder.encode(EncryptUtil.INSTANCE.encrypt(json.toString()), "UTF-8")).getBytes(StandardCharsets.UTF_8));
            String body;
            try (InputStream in = connection.getInputStream()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            if (connection.getHeaderField("token") != null) token = connection.getHeaderField("token");
            JsonObject reply = new JsonParser().parse(EncryptUtil.INSTANCE.deEncrypt(body)).getAsJsonObject();
            if (reply.get("type").getAsInt() != 1) throw new AssertionError(path + ": " + reply);
            return reply.get("data");
        }
    }

    /** A notice that an app channel (a "sysa_" account of the company server) sends: encrypted with the app's key. */
    static void appNotice(String from, String to, String text) {
        EMMessage notice = EMMessage.createTxtSendMessage(EncryptUtil.INSTANCE.encrypt(text), to);
        notice.setFrom(from);
        notice.setAttribute("ext", EncryptUtil.INSTANCE.encrypt("{\"companyId\":1}"));
        InProcessChatServer.deliver(notice);
    }

    /** A group notice that a member's app sends to the group as a command (ChatMsgManager.sendNoticeMsg). */
    static void groupNotice(String from, String group, int action, String text) {
        groupNotice(from, group, action, text, null);
    }

    static void groupNotice(String from, String group, int action, String text, Object data) {
        NoticeMessageBean notice = new NoticeMessageBean();
        notice.setId(group);
        notice.setAction(action);
        notice.setData(data);
        notice.setMessage(text);
        EMMessage command = EMMessage.createSendMessage(EMMessage.Type.CMD);
        command.setTo(group);
        command.setFrom(from);
        command.setChatType(EMMessage.ChatType.GroupChat);
        command.addBody(new EMCmdMessageBody("NOTICE_MSG_ACTION"));
        command.setAttribute("NOTICE_MSG_ACTION", JsonUtil.INSTANCE.toJson(notice));
        command.setAttribute("companyId", 1L);
        InProcessChatServer.deliver(EncryptUtil.INSTANCE.encryptMsg(command));
    }

    /** The rows the open chat shows. */
    static RecyclerView.Adapter<?> rows(AppDriver app) {
        return ((RecyclerView) app.find("rv_chat")).getAdapter();
    }

    /** Pulls the chat list down, as a finger does at its top. */
    static void pull(AppDriver app) throws ReflectiveOperationException {
        SwipeRefreshLayout layout = app.find("srl_chat");
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        layout.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        app.pause(300);
    }

    static AppDriver longPress(AppDriver app, String text) {
        View view = app.find(text);
        while (!view.isLongClickable() && view.getParent() instanceof View) view = (View) view.getParent();
        view.performLongClick();
        return app.settle();
    }

    /** The notification shown for a conversation, waited for (it is built off the main thread); null when none comes. */
    static Notification notification(String conversationId) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Notification shown = shadowOf(CommonNotification.getInstance().notificationManager).getNotification(conversationId.hashCode());
            if (shown != null) return shown;
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return null;
    }

    static String text(EMMessage message) {
        return ((EMTextMessageBody) message.getBody()).getMessage();
    }

    /** The chat row that shows this text. */
    static BaseChatRow rowOf(AppDriver app, String text) {
        View view = app.find(text);
        while (!(view instanceof BaseChatRow)) view = (View) view.getParent();
        return (BaseChatRow) view;
    }

    /** Signs the chat service in as another account, as that account's own phone would. */
    public static void signInAs(String account) {
        EMClient.getInstance().login(account, "im123456", new EMCallBack() {
            @Override
            public void onSuccess() {
            }

            @Override
            public void onError(int code, String error) {
                throw new AssertionError(error);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }
}

// Stands in for the chat SDK (com.hyphenate): one chat message with its body, attributes and send state.
package com.hyphenate.chat;

import android.os.Parcel;
import android.os.Parcelable;

import com.hyphenate.EMCallBack;
import com.hyphenate.exceptions.HyphenateException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Holds one message's id, parties, time, type, body, attributes and send state. Ids come from a
 * counter that starts at the class-load time in milliseconds times 1000 and rises by one for each
 * message, so each message made in one process gets a new, larger id unless setMsgId replaces it.
 * The constructor reads the signed-in account: a sent message takes it as sender, while a received
 * one takes it as recipient and starts unread. writeToParcel and CREATOR write and read the fields
 * in the same order, so a change to one needs the same change to the other.
 */
public class EMMessage implements Parcelable {
    public enum Type { TXT, LOCATION, VOICE, CMD }

    public enum ChatType { Chat, GroupChat, ChatRoom }

    public enum Direct { SEND, RECEIVE }

    public enum Status { SUCCESS, FAIL, INPROGRESS, CREATE }

    private static final AtomicLong NEXT_ID = new AtomicLong(System.currentTimeMillis() * 1000);

    String msgId;
    String from;
    String to;
    long msgTime;
    Type type;
    ChatType chatType = ChatType.Chat;
    Direct direct;
    Status status = Status.CREATE;
    EMMessageBody body;
    final Map<String, Object> attributes = new LinkedHashMap<>();
    boolean unread;
    boolean listened;
    boolean acked;
    transient EMCallBack callback;

    EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
        msgId = String.valueOf(NEXT_ID.incrementAndGet());
        msgTime = System.currentTimeMillis();
        String me = EMClient.getInstance().getCurrentUser();
        if (direct == Direct.SEND) {
            from = me;
        } else {
            to = me;
            unread = true;
        }
    }

    public static EMMessage createSendMessage(Type type) {
        return new EMMessage(type, Direct.SEND);
    }

    public static EMMessage createReceiveMessage(Type type) {
        return new EMMessage(type, Direct.RECEIVE);
    }

    public static EMMessage createTxtSendMessage(String content, String to) {
        EMMessage message = createSendMessage(Type.TXT);
        message.addBody(new EMTextMessageBody(content));
        message.to = to;
        return message;
    }

    public static EMMessage createVoiceSendMessage(String filePath, int timeLength, String to) {
        EMMessage message = createSendMessage(Type.VOICE);
        message.addBody(new EMVoiceMessageBody(new File(filePath), timeLength));
        message.to = to;
        return message;
    }

    public static EMMessage createLocationSendMessage(double latitude, double longitude, String address, String to) {
        EMMessage message = createSendMessage(Type.LOCATION);
        message.addBody(new EMLocationMessageBody(address, latitude, longitude));
        message.to = to;
        return message;
    }

    /** The copy that lands in a recipient's store: same id and content, received and unread. */
    EMMessage receivedCopy() {
        EMMessage copy = new EMMessage(type, Direct.RECEIVE);
        copy.msgId = msgId;
        copy.from = from;
        copy.to = to;
        copy.msgTime = msgTime;
        copy.chatType = chatType;
        copy.status = Status.SUCCESS;
        copy.body = body == null ? null : body.copy();
        copy.attributes.putAll(attributes);
        return copy;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public Type getType() {
        return type;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Direct direct() {
        return direct;
    }

    public void setDirection(Direct direct) {
        this.direct = direct;
    }

    public Status status() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void addBody(EMMessageBody body) {
        this.body = body;
    }

    /** The peer for a one-to-one message, the group or room otherwise. */
    public String conversationId() {
        return chatType == ChatType.Chat && direct == Direct.RECEIVE ? from : to;
    }

    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public boolean isListened() {
        return listened;
    }

    public void setListened(boolean listened) {
        this.listened = listened;
    }

    public boolean isAcked() {
        return acked;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, int value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, long value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, JSONObject value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, JSONArray value) {
        attributes.put(key, value);
    }

    /** Throws when the attribute was never set. Values of other kinds are given as text. */
    public String getStringAttribute(String key) throws HyphenateException {
        Object value = attributes.get(key);
        if (value == null) {
            throw new HyphenateException("attribute " + key + " not found");
        }
        return value.toString();
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value == null ? defaultValue : value.toString();
    }

    /** A long set as a number, or as the text of one; otherwise defaultValue. */
    public long getLongAttribute(String key, long defaultValue) {
        Object value = attributes.get(key);
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? defaultValue : Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /** A copy of every attribute. */
    public Map<String, Object> ext() {
        return new HashMap<>(attributes);
    }

    @Override
    public String toString() {
        return "msg{from:" + from + ", to:" + to + ", id:" + msgId + ", " + type + " " + direct + " " + status + ", body:" + body + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(type.name());
        out.writeString(direct.name());
        out.writeString(msgId);
        out.writeString(from);
        out.writeString(to);
        out.writeLong(msgTime);
        out.writeString(chatType.name());
        out.writeString(status.name());
        // The four flags share one int: unread 1, listened 2, acked 4, has a body 8. For example,
        // an acked, unread message with a body writes 1 + 4 + 8 = 13.
        out.writeInt((unread ? 1 : 0) | (listened ? 2 : 0) | (acked ? 4 : 0) | (body != null ? 8 : 0));
        if (body instanceof EMTextMessageBody) {
            out.writeString(((EMTextMessageBody) body).getMessage());
        } else if (body instanceof EMCmdMessageBody) {
            out.writeString(((EMCmdMessageBody) body).action());
        } else if (body instanceof EMLocationMessageBody) {
            EMLocationMessageBody location = (EMLocationMessageBody) body;
            out.writeString(location.getAddress());
            out.writeDouble(location.getLatitude());
            out.writeDouble(location.getLongitude());
        } else if (body instanceof EMVoiceMessageBody) {
            EMVoiceMessageBody voice = (EMVoiceMessageBody) body;
            out.writeString(voice.localUrl);
            out.writeInt(voice.getLength());
            out.writeString(voice.remoteUrl);
        }
        out.writeInt(attributes.size());
        for (Map.Entry<String, Object> entry : attributes.entrySet()) {
            Object value = entry.getValue();
            out.writeString(entry.getKey());
            // JSON values travel as their text, marked so that they come back as JSON.
            out.writeInt(value instanceof JSONObject ? 1 : value instanceof JSONArray ? 2 : 0);
            out.writeValue(value instanceof JSONObject || value instanceof JSONArray ? value.toString() : value);
        }
    }

    public static final Creator<EMMessage> CREATOR = new Creator<EMMessage>() {
        @Override
        public EMMessage createFromParcel(Parcel in) {
            EMMessage m = new EMMessage(Type.valueOf(in.readString()), Direct.valueOf(in.readString()));
            m.msgId = in.readString();
            m.from = in.readString();
            m.to = in.readString();
            m.msgTime = in.readLong();
            m.chatType = ChatType.valueOf(in.readString());
            m.status = Status.valueOf(in.readString());
            int bits = in.readInt();
            m.unread = (bits & 1) != 0;
            m.listened = (bits & 2) != 0;
            m.acked = (bits & 4) != 0;
            if ((bits & 8) != 0) switch (m.type) {
                case TXT:
                    m.body = new EMTextMessageBody(in.readString());
                    break;
                case CMD:
                    m.body = new EMCmdMessageBody(in.readString());
                    break;
                case LOCATION:
                    m.body = new EMLocationMessageBody(in.readString(), in.readDouble(), in.readDouble());
                    break;
                case VOICE:
                    EMVoiceMessageBody voice = new EMVoiceMessageBody(new File(in.readString()), in.readInt());
                    voice.remoteUrl = in.readString();
                    m.body = voice;
                    break;
            }
            for (int i = in.readInt(); i > 0; i--) {
                String key = in.readString();
                int kind = in.readInt();
                Object value = in.readValue(EMMessage.class.getClassLoader());
                try {
                    // Kind 1 comes back as a JSONObject and kind 2 as a JSONArray, while kind 0
                    // keeps the value as written. A JSON text that fails to parse is kept as its
                    // plain string.
                    m.attributes.put(key, kind == 1 ? new JSONObject((String) value) : kind == 2 ? new JSONArray((String) value) : value);
                } catch (JSONException e) {
                    m.attributes.put(key, value);
                }
            }
            return m;
        }

        @Override
        public EMMessage[] newArray(int size) {
            return new EMMessage[size];
        }
    };
}

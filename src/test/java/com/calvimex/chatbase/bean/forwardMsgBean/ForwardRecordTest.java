/*
 * Builds forward records from ChatInfoObj rows and checks how they read back. The record helper
 * collects each row's getForwardMsgBean into a MsgForwardBean. The tests read that bean back as
 * AnalysisForwardMsgBean entries, once after a Parcel round trip and once directly. They check
 * each entry's kind and fields, the full text with one "nickname:content" line per row, and the
 * four-line preview. The last test nests a record inside a row and expects the inner record's
 * title and entries to survive as JSON.
 */
package com.calvimex.chatbase.bean.forwardMsgBean;

import static org.junit.Assert.assertEquals;

import android.os.Parcel;

import com.calvimex.appbase.utils.JsonUtil;
import com.calvimex.chatbase.bean.ChatInfoObj;
import com.calvimex.chatbase.bean.FileInfoBean;
import com.calvimex.chatbase.bean.ShareFileObj;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Several chat rows forwarded as one record, and the record read back.
 */
@RunWith(RobolectricTestRunner.class)
public class ForwardRecordTest {

    /**
     * Every row is a received text from account alice, shown as nickname Alice; a non-null
     * fileJson makes it a file or picture row.
     */
    private static ChatInfoObj row(String text, String fileJson) {
        EMMessage message = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
        message.setFrom("alice");
        message.addBody(new EMTextMessageBody(text));
        if (fileJson != null) {
            message.setAttribute("shareFile", fileJson);
        }
        ChatInfoObj row = new ChatInfoObj(message);
        row.setNickName("Alice");
        return row;
    }

    /**
     * The size of 4096 lets the file entry's size be checked.
     */
    private static String file(String name, int showType) {
        FileInfoBean file = new FileInfoBean(name, "http://files/" + name, 0, 4096);
        file.setShowType(showType);
        ShareFileObj share = new ShareFileObj();
        share.setFileInfo(file);
        return JsonUtil.toJson(share);
    }

    /**
     * Each row's own getForwardMsgBean picks its entry type; the title is the same for every
     * record.
     */
    private static MsgForwardBean record(List<ChatInfoObj> rows) {
        List<BaseForwardMsgBean> entries = new ArrayList<>();
        for (ChatInfoObj row : rows) {
            entries.add(row.getForwardMsgBean());
        }
        MsgForwardBean bean = new MsgForwardBean();
        bean.setTitle("群聊的聊天记录");
        bean.setForwardMsgList(entries);
        return bean;
    }

    @Test
    public void forwardedRowsParseBackWithTheirKindAndContent() throws Exception {
        List<ChatInfoObj> rows = new ArrayList<>();
        rows.add(row("你好[微笑]", null));
        rows.add(row("[图片]", file("p.png", FileInfoBean.SHOW_TYPE_PIC)));
        rows.add(row("[文件]", file("plan.pdf", FileInfoBean.SHOW_TYPE_FILE)));
        EMMessage voice = EMMessage.createVoiceSendMessage("/sdcard/v.aac", 2, "bob");
        // This row is a sent voice message carrying push-content JSON.
        voice.setAttribute("em_apns_ext", new JSONObject().put("em_push_content", "Alice:[语音]"));
        ChatInfoObj voiceRow = new ChatInfoObj(voice);
        voiceRow.setNickName("Alice");
        rows.add(voiceRow);
        MsgForwardBean bean = record(rows);

        Parcel parcel = Parcel.obtain();
        bean.writeToParcel(parcel, 0);
        // Reading must start from the beginning of the parcel, which the write left at its end.
        parcel.setDataPosition(0);
        List<AnalysisForwardMsgBean> entries = MsgForwardBean.CREATOR.createFromParcel(parcel).getForwardMsgList();

        assertEquals(4, entries.size());
        assertEquals(ForwardMsgType.TEXT, entries.get(0).getForwardMsgType());
        assertEquals("你好[微笑]", entries.get(0).getContent());
        // The entry keeps the sender's account, not the nickname set on the row.
        assertEquals("alice", entries.get(0).getEaseAccount());
        assertEquals(ForwardMsgType.IMAGE, entries.get(1).getForwardMsgType());
        // A picture entry takes the shared file's URL as its image URL.
        assertEquals("http://files/p.png", entries.get(1).getImageUrl());
        assertEquals(ForwardMsgType.FILE, entries.get(2).getForwardMsgType());
        assertEquals("plan.pdf", entries.get(2).getFileName());
        assertEquals(4096, entries.get(2).getFileSize());
        assertEquals(ForwardMsgType.VOICE, entries.get(3).getForwardMsgType());
        // One line per row in order, joined by newlines with none at the end.
        assertEquals("Alice:你好[微笑]\nAlice:[图片]\nAlice:[文件]\nAlice:[语音]", bean.getMsgForwardAllContent());
    }

    @Test
    public void thePreviewShowsFourLinesCutTo35Characters() {
        List<ChatInfoObj> rows = new ArrayList<>();
        rows.add(row("一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十", null));
        for (int i = 0; i < 5; i++) {
            rows.add(row("第" + i + "条", null));
        }
        assertEquals("Alice:一二三四五六七八九十一二三四五六七八九十一二三四五六七八九...\nAlice:第0条\nAlice:第1条\nAlice:第2条...",
                record(rows).getMsgForwardContent());
    }

    @Test
    public void aForwardedRecordInsideARecordKeepsItsOwnEntries() {
        MsgForwardBean inner = record(java.util.Collections.singletonList(row("早", null)));
        ChatInfoObj outerRow = row("[聊天记录]", null);
        // The attribute is set after outerRow was built, so a fresh ChatInfoObj is needed for it
        // to count, giving type 28.
        outerRow.getEMMessage().setAttribute("msg_forward", JsonUtil.toJson(inner));
        ChatInfoObj forwarded = new ChatInfoObj(outerRow.getEMMessage());
        assertEquals(28, forwarded.getMessageType());

        AnalysisForwardMsgBean entry = record(java.util.Collections.singletonList(forwarded)).getForwardMsgList().get(0);
        assertEquals(ForwardMsgType.MSG_RECORD, entry.getForwardMsgType());
        // The nested record comes back as JSON text and is parsed again, keeping its own title and
        // first entry.
        MsgForwardBean nested = JsonUtil.fromJson(entry.getForwardMsg(), MsgForwardBean.class);
        assertEquals("群聊的聊天记录", nested.getTitle());
        assertEquals("早", nested.getForwardMsgList().get(0).getContent());
    }
}

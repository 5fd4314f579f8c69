/*
 * Checks how ChatInfoObj classifies an EMMessage into a row type and which beans it derives from
 * the message. The helpers build received messages from alice to bob and sent text messages. A
 * file can be attached as a "shareFile" JSON attribute. Beyond the base kinds, the tests cover the
 * recall, approval, cloud-share, voice-transcript and location cases. The last test shows that
 * resetSendFileMsg changes the message itself.
 */
package com.calvimex.chatbase.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calvimex.appbase.utils.JsonUtil;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;
import com.hyphenate.chat.EMVoiceMessageBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * Which row a message gets, and what the row reads from it.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatInfoObjTest {

    /**
     * Returns a message with no body; callers add one when the row needs it.
     */
    private static EMMessage received(EMMessage.Type type) {
        EMMessage message = EMMessage.createReceiveMessage(type);
        message.setFrom("alice");
        message.setTo("bob");
        return message;
    }

    /**
     * A sent message uses the SDK's send factory, so its direction differs from a received one;
     * the text is the same either way.
     */
    private static EMMessage text(String text, boolean sent) {
        if (sent) {
            return EMMessage.createTxtSendMessage(text, "alice");
        }
        EMMessage message = received(EMMessage.Type.TXT);
        message.addBody(new EMTextMessageBody(text));
        return message;
    }

    /**
     * The file kind comes from showType (picture, video or file). The text body is only a
     * placeholder, because ChatInfoObj reads the kind from the "shareFile" attribute.
     */
    private static EMMessage withFile(int showType, boolean sent) {
        FileInfoBean file = new FileInfoBean("a.bin", "http://files/a.bin", 0, 2048);
        file.setShowType(showType);
        ShareFileObj share = new ShareFileObj();
        share.setFileInfo(file);
        EMMessage message = text("[文件]", sent);
        message.setAttribute("shareFile", JsonUtil.toJson(share));
        return message;
    }

    /**
     * In every case shown, a sent row has an odd type and a received row an even one: text 1 and
     * 2, sent picture 3, received video 8, received file 18, received voice 10.
     */
    @Test
    public void sentMessagesTakeTheOddTypeAndReceivedOnesTheEvenOne() {
        assertEquals(1, new ChatInfoObj(text("hi", true)).getMessageType());
        assertEquals(2, new ChatInfoObj(text("hi", false)).getMessageType());
        assertEquals(3, new ChatInfoObj(withFile(FileInfoBean.SHOW_TYPE_PIC, true)).getMessageType());
        assertEquals(8, new ChatInfoObj(withFile(FileInfoBean.SHOW_TYPE_VIDEO, false)).getMessageType());
        assertEquals(18, new ChatInfoObj(withFile(FileInfoBean.SHOW_TYPE_FILE, false)).getMessageType());
        // A voice message with no body still gets its voice row type.
        assertEquals(10, new ChatInfoObj(received(EMMessage.Type.VOICE)).getMessageType());
    }

    @Test
    public void theAttributeAMessageCarriesDecidesItsRow() {
        EMMessage recall = text("张三撤回了一条消息", false);
        recall.setAttribute("RECALL_MSG", "{}");
        // A recall attribute overrides the text body: even "{}" gives type 100.
        assertEquals(100, new ChatInfoObj(recall).getMessageType());

        EMMessage approve = text("审批", false);
        approve.setAttribute("approve", "{\"approveName\":\"请假\",\"approveState\":1,\"businessId\":\"7\"}");
        ChatInfoObj approveRow = new ChatInfoObj(approve);
        // The approval JSON is also parsed into a bean, so the row reads the approval name from
        // it.
        assertEquals(201, approveRow.getMessageType());
        assertEquals("请假", approveRow.getApproveBean().getApproveName());

        EMMessage share = text("[云盘文件]", true);
        share.setAttribute("shareCloudStorageFile", "{\"storageType\":2,\"storageName\":\"合同\",\"storageId\":\"5\"}");
        ChatInfoObj shareRow = new ChatInfoObj(share);
        assertEquals(11, shareRow.getMessageType());
        // For a cloud share, getTransmitMsg returns the parsed ShareCloudStorageBean rather than
        // text.
        assertEquals("合同", ((ShareCloudStorageBean) shareRow.getTransmitMsg()).getStorageName());

        EMMessage broken = text("hi", false);
        broken.setAttribute("approve", "not json");
        // Unparseable attribute JSON raises no error; the message is classified as a plain
        // received text (type 2).
        assertEquals(2, new ChatInfoObj(broken).getMessageType());
    }

    @Test
    public void aVoiceMessageIsForwardedAsItsTranscriptOnly() {
        EMMessage voice = received(EMMessage.Type.VOICE);
        voice.addBody(new EMVoiceMessageBody(new File("v.amr"), 3));
        // Without a "voiceRes" transcript there is nothing to forward, so the result is null, not
        // the audio.
        assertNull(new ChatInfoObj(voice).getTransmitMsg());
        voice.setAttribute("voiceRes", "明天见");
        assertEquals("明天见", new ChatInfoObj(voice).getTransmitMsg());
    }

    @Test
    public void aLocationMessageGivesThePlaceToTheMap() {
        EMMessage location = received(EMMessage.Type.LOCATION);
        // The body arguments are address, latitude and longitude, so 116.32 is the longitude
        // checked below.
        location.addBody(new EMLocationMessageBody("北京西站", 39.89, 116.32));
        ChatInfoObj row = new ChatInfoObj(location);
        assertEquals(6, row.getMessageType());
        assertEquals("北京西站", row.getLocationBean().getAddress());
        // A delta of 0 demands the exact double passed in.
        assertEquals(116.32, row.getLocationBean().getLongitude(), 0);
    }

    @Test
    public void theUploadedUrlIsWrittenBackToTheMessage() {
        EMMessage message = withFile(FileInfoBean.SHOW_TYPE_PIC, true);
        // The URL is written to the message's attribute: a second ChatInfoObj built from the same
        // message reads it back.
        new ChatInfoObj(message).resetSendFileMsg("http://oss/img.png");
        assertEquals("http://oss/img.png", new ChatInfoObj(message).getFileInfoBean().getFileUrl());
    }
}

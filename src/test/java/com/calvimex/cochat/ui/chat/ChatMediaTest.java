/*
 * These tests send and receive pictures, voice, video, files and locations in the conversation
 * between u1 and PEER (u3), each test opening it through openChat. Tiles of the "+" panel are
 * tapped through tile. The tests then wait through sent, arrive or shows, all of which move the
 * app's clock forward with pass in 20 ms steps alongside real pauses. Incoming messages are given
 * the peer as sender and companyId 1, encrypted and delivered through InProcessChatServer.
 * Outgoing files are checked by downloading their fileUrl and comparing bytes with the local file.
 * Per-test @Config installs the Geocoding and RecorderWritingAac shadows, and setup grants the
 * needed permissions and gives every media player clip a length of 3000 ms.
 */
package com.calvimex.cochat.ui.chat;

import static com.calvimex.cochat.ui.chat.Chats.rowOf;
import static com.calvimex.cochat.ui.chat.Chats.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.calvimex.appbase.utils.FileTypeUtils;
import com.calvimex.appbase.utils.JsonUtil;
import com.calvimex.chatbase.VoicePlayManage;
import com.calvimex.chatbase.bean.ChatInfoObj;
import com.calvimex.chatbase.bean.FileInfoBean;
import com.calvimex.chatbase.bean.ShareFileObj;
import com.calvimex.chatbase.view.BaseChatRow;
import com.calvimex.chatbase.view.ChatRowImage;
import com.calvimex.chatbase.view.ChatRowReceiveVoice;
import com.calvimex.chatbase.view.ChatRowVoice;
import com.calvimex.cochat.base.image.PickPictureTest;
import com.calvimex.cochat.testing.AppDriver;
import com.calvimex.cochat.util.EncryptUtil;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMLocationMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMVoiceMessageBody;
import com.hyphenate.chat.InProcessChatServer;
import com.hyphenate.util.PathUtil;
import com.smartcloud.cochat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import backend.ReplacementServer;

/**
 * Media in an open conversation (张伟 with 王强): pictures from the album and the camera, voice, video, files and
 * locations, sent and received.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {
    /**
     * PEER is the conversation id read by messages() and the sender set by arrive.
     */
    private static final String PEER = "u3";
    private ReplacementServer server;

    @Before
    public void start() {
        server = ReplacementServer.startForApp();
        // The permissions are granted up front, so no permission request interrupts a test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Every clip the players are given lasts three seconds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void picturesFromTheAlbumAndTheCameraAreSentAndPreviewed() throws Exception {
        Uri row = PickPictureTest.savePicture("beach.png", 640, 480);
        // Without installCamera the capture intent resolves to nothing, and 拍照 shows 设备暂无相机
        // instead, as the mistakes test checks.
        installCamera();
        AppDriver app = openChat();

        tile(app, "相册");
        Intent pick = shadowOf(app.current()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The album pick is answered with the URI of the 640x480 picture saved above.
        shadowOf(app.current()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(row));
        EMMessage album = sent(app, 1);

        tile(app, "拍照");
        Intent camera = shadowOf(app.current()).peekNextStartedActivity();
        PickPictureTest.takePhoto(camera, 800, 600);
        // takePhoto writes an 800x600 image for the capture intent, so the result carries no data
        // intent.
        shadowOf(app.current()).receiveResult(camera, Activity.RESULT_OK, null);
        EMMessage photo = sent(app, 2);

        FileInfoBean first = new ChatInfoObj(album).getFileInfoBean();
        // An album picture has showType 1, where a video has 2. Its height matches the saved 480,
        // and the server copy matches the local bytes.
        assertEquals(1, first.showType);
        assertEquals(480, first.height);
        assertArrayEquals(Files.readAllBytes(new File(first.locPath).toPath()), download(first.fileUrl));
        assertEquals(800, new ChatInfoObj(photo).getFileInfoBean().width);
        assertEquals(2, rows(app, ChatRowImage.class).size());

        // Tapping the first image row opens the preview with that picture's local path first in
        // its list.
        rows(app, ChatRowImage.class).get(0).findViewById(com.calvimex.chatbase.R.id.chat_image_iv).performClick();
        Intent preview = app.waitForScreen("ImagePreviewActivity").current().getIntent();
        assertEquals(first.locPath, preview.getStringArrayExtra("imagePreviewDataList")[0]);
    }

    /**
     * The recorder shadow makes each recording a real file whose length follows the seconds
     * recorded.
     */
    @Test
    @Config(shadows = ChatMediaTest.RecorderWritingAac.class)
    public void voiceMessagesAreRecordedSentAndPlayedAndReceivedOnesFetched() throws Exception {
        AppDriver app = openChat();
        // Recordings of 3 and 4 seconds become messages 1 and 2, and each gets a file of its own.
        // The row label 3' is the first one's length.
        EMMessage first = recordVoice(app, 3, 1);
        EMMessage second = recordVoice(app, 4, 2);
        String firstFile = ((EMVoiceMessageBody) first.getBody()).getLocalUrl();
        assertNotEquals(firstFile, ((EMVoiceMessageBody) second.getBody()).getLocalUrl());
        assertTrue(new File(firstFile).length() > 0);
        assertEquals(4, ((EMVoiceMessageBody) second.getBody()).getLength());
        assertTrue(app.isShown("3'"));

        ((ChatRowVoice) row(app, first)).msg_content_ll.performClick();
        // Tapping the bubble makes that message the one VoicePlayManage is playing.
        assertEquals(first.getMsgId(), VoicePlayManage.getInstance().playingMsgId);

        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "from_wang.aac");
        Files.write(clip.toPath(), RecorderWritingAac.aac(2));
        // A 2-second clip from the peer arrives, and arrive returns it as stored.
        EMMessage received = arrive(EMMessage.createVoiceSendMessage(clip.getPath(), 2, "u1"), app);
        ChatRowVoice row = (ChatRowVoice) row(app, received);
        // The state icon is visible while the received voice is unheard.
        assertEquals(View.VISIBLE, row.chat_list_msg_voice_state_iv.getVisibility());
        row.msg_content_ll.performClick();
        // Up to 100 passes of 20 ms, or 2 s of app time, are allowed for the clip to be fetched
        // and playback to start.
        for (int i = 0; i < 100 && !received.getMsgId().equals(VoicePlayManage.getInstance().playingMsgId); i++) {
            pass(app, 20);
        }
        assertEquals(received.getMsgId(), VoicePlayManage.getInstance().playingMsgId);
        assertTrue(received.isListened());
        // Once played, the message is marked listened, its icon is gone and the clip is stored
        // locally.
        assertEquals(View.GONE, row.chat_list_msg_voice_state_iv.getVisibility());
        assertTrue(new File(((EMVoiceMessageBody) received.getBody()).getLocalUrl()).isFile());
    }

    /**
     * The voice input tile: 取消 or back sends nothing and keeps no recording; 确定 stops and previews, 发送 sends
     * the voice with the text typed in the box, both chats show it under the bubble, and it can be forwarded.
     */
    @Test
    public void voiceInputSendsTheRecordingWithItsText() {
        AppDriver app = openChat();
        tile(app, "语音输入");
        pass(app, 400);
        // Cancel is tried first, then back on an opened result dialog. Neither leaves a message or
        // a .wav file behind.
        app.tap("btn_voice_cancel");
        pass(app, 400);
        tile(app, "语音输入");
        pass(app, 400);
        app.tap("btn_voice_confirm").type("et_voice_result", "不发了");
        // The dialog is taken as the last of the app's windows, and back goes to it as a down and
        // an up key event.
        View dialog = app.windows().get(app.windows().size() - 1);
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        pass(app, 400);
        assertFalse(app.isShown("不发了"));
        assertEquals(0, messages().size());
        assertEquals(0, PathUtil.getInstance().getVoicePath().list((dir, name) -> name.endsWith(".wav")).length);

        tile(app, "语音输入");
        pass(app, 400);
        app.tap("btn_voice_confirm").type("et_voice_result", "下午三点开会").tap("发送");
        EMMessage voice = sent(app, 1);
        // The typed text travels in the voiceRes attribute of the voice message.
        assertEquals("下午三点开会", voice.getStringAttribute("voiceRes", ""));
        ((ChatRowVoice) rowOf(app, "下午三点开会")).msg_content_ll.performLongClick();
        app.settle().tap("转发").waitForScreen("SelectContactActivity").tap("李娜").tap("btn_save");
        app.waitForScreen("ChatActivity").waitFor("已发送");
        EMMessage forwarded = EMClient.getInstance().chatManager().getConversation("u2").getLastMessage();
        // The forwarded copy in the u2 conversation carries the text as its body.
        assertEquals("下午三点开会", text(forwarded)); // a voice is forwarded as its text

        while (!app.current().getClass().getSimpleName().equals("MainActivity")) app.back();
        app.tap("我的").tap("view_setting").tap("view_logout").waitForScreen("LoginActivity");
        // Signing in as u3 shows the message on the receiving side as a ChatRowReceiveVoice row.
        app.type("et_username", "13800000003").type("et_password", "123456").tap("btn_login").waitForScreen("MainActivity");
        app.waitFor("张伟").tap("张伟").waitForScreen("ChatActivity").waitFor("下午三点开会");
        assertEquals(ChatRowReceiveVoice.class, rowOf(app, "下午三点开会").getClass());
    }

    /**
     * Mistakes the chat checks for show its own messages and send nothing: no camera app, a picked picture or file
     * that cannot be read, a voice clip under two seconds.
     */
    @Test
    public void mistakesShowTheirMessagesAndSendNothing() {
        AppDriver app = openChat();
        // No camera activity is registered in this test, so 拍照 only shows its message.
        assertTrue(tile(app, "拍照").isShown("设备暂无相机"));

        tile(app, "相册");
        Intent pick = shadowOf(app.current()).peekNextStartedActivity();
        // The picked file URI points to no file, so reading fails.
        shadowOf(app.current()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/DCIM/gone.jpg")));
        assertTrue(app.settle().isShown("无法读取该文件"));

        tile(app, "文件");
        Intent chooser = shadowOf(app.current()).peekNextStartedActivity();
        // The content URI names an authority with no provider, so reading fails here too.
        shadowOf(app.current()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://com.example.gone/1")));
        assertTrue(app.settle().isShown("无法读取该文件"));

        View press = app.tap("chat_room_send_voice_iv").find("record_audio_press_tv");
        // Pressing and releasing at once gives a clip under the two-second minimum.
        touch(press, MotionEvent.ACTION_DOWN);
        touch(press, MotionEvent.ACTION_UP);
        assertTrue(app.settle().isShown("说话时间太短"));
        pass(app, 300);
        // After 300 ms more of app time the conversation is still empty.
        assertEquals(0, messages().size());
    }

    @Test
    public void aVideoIsRecordedReviewedSentAndPlayed() throws Exception {
        AppDriver app = openChat();
        tile(app, "视频").waitForScreen("VideoRecordActivity");
        // Confirm stays hidden until a take is recorded.
        assertEquals(View.GONE, app.current().findViewById(R.id.video_record_confirm_iv).getVisibility());
        View record = app.find("video_record_play_rcv");
        // The record button is held for 200 ms of app time.
        touch(record, MotionEvent.ACTION_DOWN);
        pass(app, 200);
        touch(record, MotionEvent.ACTION_UP);
        pass(app, 100);
        // The take is done: cancel, confirm and play show in place of the record button.
        assertTrue(app.find("video_record_cancel_iv").isShown());
        assertTrue(app.find("video_record_play_iv").isShown());
        // The file the take is written to is named by the recordVideoPath extra of the recording
        // screen's intent.
        File video = new File(app.current().getIntent().getStringExtra("recordVideoPath"));
        app.tap("video_record_confirm_iv");

        EMMessage sent = sent(app, 1);
        FileInfoBean info = new ChatInfoObj(sent).getFileInfoBean();
        assertEquals(2, info.showType);
        assertEquals(video.length(), info.fileLength);
        // A video has showType 2. Its duration of 3 comes from the 3000 ms every media player clip
        // is given in setup.
        assertEquals(3, info.duration);
        assertArrayEquals(Files.readAllBytes(video.toPath()), download(info.fileUrl));

        row(app, sent).findViewById(com.calvimex.chatbase.R.id.msg_content_ll).performClick();
        VideoView player = app.waitForScreen("VideoPlayActivity").find("video_play_vv");
        // The play screen hands the VideoView the same local file as a file URI.
        assertEquals(Uri.fromFile(video).toString(), shadowOf(player).getVideoURIString());
    }

    @Test
    public void aFileIsSentAndAReceivedOneDownloadedAndOpened() throws Exception {
        File report = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "季度报告.pdf");
        byte[] content = new byte[6000];
        // 6000 bytes from a seeded Random give the same content on every run.
        new java.util.Random(7).nextBytes(content);
        Files.write(report.toPath(), content);
        AppDriver app = openChat();
        tile(app, "文件");
        Intent chooser = shadowOf(app.current()).peekNextStartedActivity();
        // The file tile starts a chooser, answered with the report's file URI.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        shadowOf(app.current()).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(report)));
        EMMessage sent = sent(app, 1);
        FileInfoBean mine = new ChatInfoObj(sent).getFileInfoBean();
        assertEquals("季度报告.pdf", mine.fileName);
        assertEquals(content.length, mine.fileLength);
        assertArrayEquals(content, download(mine.fileUrl));

        // 王强 sends a file from his phone (uploaded where the server keeps files).
        FileInfoBean theirs = new FileInfoBean("合同.pdf", mine.fileUrl, FileTypeUtils.getFileType("合同.pdf"), mine.fileLength);
        theirs.locPath = "/storage/emulated/0/Download/合同.pdf";
        ShareFileObj share = new ShareFileObj();
        share.setFileInfo(theirs);
        EMMessage file = EMMessage.createTxtSendMessage("[文件]", "u1");
        // An incoming file is a text message with the ShareFileObj as JSON in its shareFile
        // attribute.
        file.setAttribute("shareFile", JsonUtil.INSTANCE.toJson(share));
        EMMessage received = arrive(file, app);
        assertTrue(app.isShown("合同.pdf"));
        row(app, received).findViewById(com.calvimex.chatbase.R.id.msg_content_ll).performClick();
        // The first tap on the button downloads the file. Once the button reads 打开, the second tap
        // starts an ACTION_VIEW intent.
        app.waitForScreen("DownloadChatFileProcessActivity").tap("dc_file_open_bt");
        shows(app, "打开");
        app.tap("dc_file_open_bt");
        Intent open = shadowOf(app.current()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        // The opened URI reads back, through the content resolver, exactly the bytes that were
        // sent.
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(open.getData())) {
            assertArrayEquals(content, in.readAllBytes());
        }
    }

    @Test
    @Config(shadows = ChatMediaTest.Geocoding.class)
    public void myLocationIsSentAndAReceivedOneNavigatedTo() {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.541);
        here.setLongitude(113.953);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // GPS reports 22.541, 113.953 before the chat opens, and this point becomes the route's
        // origin later.
        shadowOf(locations).simulateLocation(here);
        AppDriver app = openChat();

        tile(app, "位置").waitForScreen("LocationActivity");
        // The first geocoder result is the street at the current point, shown with the [当前位置]
        // prefix.
        shows(app, "[当前位置]科技中一路");
        app.tap("深圳湾科技生态园").tap("btn_save");
        EMMessage sent = sent(app, 1);
        EMLocationMessageBody place = (EMLocationMessageBody) sent.getBody();
        // Choosing the second place sends its address line and coordinates, with latitude 22.528.
        assertEquals("广东省深圳市南山区科技南十二路18号", place.getAddress());
        assertEquals(22.528, place.getLatitude(), 1e-9);
        assertTrue(app.isShown("广东省深圳市南山区科技南十二路18号"));

        // The received location arrives from the peer through arrive.
        EMMessage received = arrive(EMMessage.createLocationSendMessage(22.5431, 113.9589, "深圳市南山区海德三道", "u1"), app);
        row(app, received).findViewById(com.calvimex.chatbase.R.id.msg_content_ll).performClick();
        app.waitForScreen("NavigationActivity");
        shows(app, "深圳市南山区海德三道");
        pass(app, 600);
        // After 600 ms of app time, the header's right button starts a route request as an
        // ACTION_VIEW intent.
        app.tap("tv_header_right");
        Intent route = shadowOf(app.current()).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, route.getAction());
        // The route URL takes its origin from the GPS point and its destination from the received
        // message.
        assertTrue(route.getDataString(), route.getDataString().startsWith(
                "http://api.map.baidu.com/direction?origin=latlng:22.541,113.953|name:我的位置&destination=latlng:22.5431,113.9589"));
    }

    /**
     * The device's geocoding service (behind the Baidu location and search stand-ins): the street at a point and the
     * places around Shenzhen's science park.
     */
    @Implements(Geocoder.class)
    public static class Geocoding {
        @Implementation
        protected static boolean isPresent() {
            // Reporting the service as present lets geocoding go ahead on the test device.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Three places are listed: the street at the queried point, then two fixed ones. They
            // are cut to max, so max 1 gives only the street.
            List<Address> found = new ArrayList<>();
            found.add(address("科技中一路", "广东省深圳市南山区科技中一路", latitude, longitude));
            found.add(address("深圳湾科技生态园", "广东省深圳市南山区科技南十二路18号", 22.528, 113.951));
            found.add(address("腾讯滨海大厦", "广东省深圳市南山区海天二路33号", 22.522, 113.935));
            return found.subList(0, Math.min(max, found.size()));
        }

        private static Address address(String name, String line, double latitude, double longitude) {
            // The name fills both the feature and the thoroughfare, and the province and city are
            // the same for all three places.
            Address address = new Address(Locale.CHINA);
            address.setFeatureName(name);
            address.setThoroughfare(name);
            address.setAddressLine(0, line);
            address.setAdminArea("广东省");
            address.setLocality("深圳市");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return address;
        }
    }

    /** Holds the talk button for the given seconds, then releases it; returns the message sent. */
    private static EMMessage recordVoice(AppDriver app, int seconds, int count) {
        // count is the 1-based index the new message takes, so recordings in a row pass 1, 2 and
        // so on.
        app.tap("chat_room_send_voice_iv");
        View press = app.find("record_audio_press_tv");
        touch(press, MotionEvent.ACTION_DOWN);
        // The clock moves between press and release, so the recorder shadow measures exactly this
        // many seconds.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds));
        app.settle();
        touch(press, MotionEvent.ACTION_UP);
        return sent(app, count);
    }

    private static void touch(View view, int action) {
        // The event is timed now and placed at the view's centre, so it lands inside the view.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    /**
     * The microphone: where the app's recorder writes its clip, this writes AAC audio (ADTS frames of silence,
     * 16 kHz mono) for the time recorded, as a device's recorder would. Robolectric's own recorder writes nothing.
     */
    @Implements(MediaRecorder.class)
    public static class RecorderWritingAac extends ShadowMediaRecorder {
        /**
         * started holds the elapsed-realtime clock at start(), which stop() subtracts from.
         */
        private long started;

        @Implementation
        @Override
        protected void start() {
            super.start();
            started = SystemClock.elapsedRealtime();
        }

        @Implementation
        @Override
        protected void stop() {
            super.stop();
            try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
                // Elapsed milliseconds are cut to whole seconds, so 3999 ms gives 3.
                out.write(aac((int) ((SystemClock.elapsedRealtime() - started) / 1000)));
            } catch (IOException e) {
                // A write failure is rethrown unchecked, because stop() declares no checked
                // exception.
                throw new IllegalStateException(e);
            }
        }

        /** seconds of silence: about 16 frames a second, each a 7-byte ADTS header and a silent AAC-LC frame. */
        static byte[] aac(int seconds) {
            byte[] frame = {(byte) 0xFF, (byte) 0xF1, 0x60, 0x40, 0x01, 0x7F, (byte) 0xFC, 0x01, 0x40, 0x20, 0x07};
            // The clip is 11 bytes times 16 per second, with at least one second, so 2 seconds
            // gives 352 bytes and 0 gives 176.
            byte[] clip = new byte[frame.length * 16 * Math.max(seconds, 1)];
            for (int i = 0; i < clip.length; i += frame.length) System.arraycopy(frame, 0, clip, i, frame.length);
            return clip;
        }
    }

    /** A message from 王强 arrives, sent as his app sends it (encrypted, with his company); returns it as stored. */
    private static EMMessage arrive(EMMessage message, AppDriver app) {
        // The sender and company are set before encrypting, so the app sees them as if the peer's
        // app had sent them.
        message.setFrom(PEER);
        message.setAttribute("companyId", 1L);
        int before = messages().size();
        InProcessChatServer.deliver(EncryptUtil.INSTANCE.encryptMsg(message));
        // Up to 100 passes of 20 ms are allowed for the stored count to rise above its value
        // before delivery.
        for (int i = 0; i < 100 && messages().size() == before; i++) pass(app, 20);
        pass(app, 300); // shown, and a voice message decrypted under an id of its own
        // The newest stored message is returned, which may be a different object from the one
        // delivered.
        return messages().get(messages().size() - 1);
    }

    private static void installCamera() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.example.camera";
        info.activityInfo.name = "com.example.camera.Capture";
        // The resolve info is registered so the image-capture intent finds the camera activity
        // above.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), info);
    }

    // ---- helpers shared by the tests of this class

    private static AppDriver openChat() {
        // The chat is opened through the contacts tab, the department and the contact's page, as
        // the user does.
        return AppDriver.loginAs("13800000001", "123456").tap("通讯录").tap("行政部").pause(300).tap("王强")
                .tap("view_start_conversation").waitForScreen("ChatActivity");
    }

    /** Opens the "+" panel if it is closed and taps one of its tiles. */
    private static AppDriver tile(AppDriver app, String name) {
        // The tile's label serves as the test for whether the panel is open.
        if (!app.isShown(name)) app.tap("chat_room_select_more_iv");
        return app.tap(name);
    }

    private static List<EMMessage> messages() {
        // The last argument creates the conversation if it does not exist, so the list can be read
        // before any message.
        return EMClient.getInstance().chatManager().getConversation(PEER, EMConversation.EMConversationType.Chat, true)
                .getAllMessages();
    }

    /** Waits until the conversation holds count messages and the last is sent; returns it. */
    private static EMMessage sent(AppDriver app, int count) {
        // Up to 250 tries of 40 ms, about 10 s of app time, are allowed. The message at index
        // count - 1 is checked, so count 2 looks at the second message even if a third has come.
        for (int i = 0; i < 250; i++) {
            List<EMMessage> all = messages();
            if (all.size() >= count && all.get(count - 1).status() == EMMessage.Status.SUCCESS) {
                pass(app, 300); // its row is shown
                return all.get(count - 1);
            }
            pass(app, 40);
        }
        throw new AssertionError("message " + count + " never sent: " + messages());
    }

    /** Waits, with time passing for the app, until the text shows. */
    private static void shows(AppDriver app, String text) {
        for (int i = 0; i < 100 && !app.isShown(text); i++) pass(app, 40);
        // The failure message lists the texts on screen.
        assertTrue(text + " never showed: " + app.texts(), app.isShown(text));
    }

    /**
     * Lets time pass for the app too: AppDriver.pause waits in real time but leaves the main looper's clock where it
     * is, so the chat's delayed list refresh (100 ms) would never come.
     */
    private static void pass(AppDriver app, long millis) {
        // Time passes in 20 ms steps on both clocks, rounding up: 300 gives 15 steps and 30 gives
        // 2.
        for (long passed = 0; passed < millis; passed += 20) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            app.pause(20);
        }
    }

    private static <T extends View> List<T> rows(AppDriver app, Class<T> type) {
        // Only rows the RecyclerView has laid out as children are found.
        RecyclerView list = app.find("rv_chat");
        List<T> found = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (type.isInstance(list.getChildAt(i))) found.add(type.cast(list.getChildAt(i)));
        }
        return found;
    }

    /** The row on screen that shows this message. */
    private static BaseChatRow row(AppDriver app, EMMessage message) {
        for (BaseChatRow row : rows(app, BaseChatRow.class)) {
            // The match is by message id, because the row may hold a different object for the same
            // message.
            if (row.getEmMessage() != null && row.getEmMessage().getMsgId().equals(message.getMsgId())) return row;
        }
        throw new AssertionError("no row shows " + message);
    }

    private static byte[] download(String url) throws IOException {
        // The URL is read in full, which makes this a download from the server.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}

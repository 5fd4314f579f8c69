/*
 * Exercises the notice screens end to end under Robolectric, against a replacement server started
 * and stopped around each test. Jobs enter through openNotices and mostly create data with
 * publish, which fills the form and waits until the list shows the new title. Attachments arrive
 * through attach, which hands a file to the screen as a file chooser result. Pictures come either
 * through the album picker or by calling the publish screen's image callback directly. Checks read
 * the list texts, the detail screen, the preview screen's intent extras and the saved file, and
 * one job delivers a chat card in process to reach the detail from chat.
 */
package com.calvimex.cochat.ui.app.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;

import com.calvimex.appbase.imageloader.FinalImage;
import com.calvimex.cochat.base.image.PickPictureTest;
import com.calvimex.cochat.bean.NoticeBean;
import com.calvimex.cochat.testing.AppDriver;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.InProcessChatServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import backend.ReplacementServer;

/**
 * Notices from the app tab, against the replacement server: the list, the detail (from the list and from chat's
 * notice card) and publishing, with pictures and attachments uploaded through the OSS SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {
    /**
     * A new server is started for every test, so each test sees only the notices it publishes
     * itself.
     */
    private ReplacementServer server;

    @Before
    public void startServer() {
        server = ReplacementServer.startForApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theListShowsTheCompanysNoticesNewestFirstAndSearchesTitles() {
        AppDriver app = openNotices();
        // A fresh server has no notices yet.
        assertTrue(app.isShown("暂无公告"));
        publish(app, "五一放假通知", "5月1日至5日放假。");
        publish(app, "年会安排", "年会定于周五晚上。");
        List<String> texts = app.texts();
        // The notice published later must come earlier among the screen's texts, so the list is
        // ordered newest first.
        assertTrue(texts.indexOf("年会安排") < texts.indexOf("五一放假通知"));
        // 放假 appears only in the first title, so the search must show that notice and hide the
        // other.
        app.tap("search_notice_iv").type("et_notice_search", "放假");
        assertTrue(app.isShown("五一放假通知") && !app.isShown("年会安排"));
    }

    @Test
    public void publishingNeedsATitleThenContentAndUploadsAttachmentsFirst() throws Exception {
        AppDriver app = openNotices().tap("btn_notice_publish").waitForScreen("NoticePublishActivity");
        // An empty form is refused with the title prompt first; once a title is given, the content
        // prompt follows, so the checks run in that order.
        app.tap("tv_notice_publish").waitFor("请输入公告标题");
        app.type("et_notice_title", "安全培训").tap("tv_notice_publish").waitFor("请输入公告内容");
        app.type("et_notice_content", "周三下午两点，三楼会议室。").type("et_notice_author", "行政部");
        attach(app, localFile("培训议程.txt", "一、消防安全"));
        // Publishing returns to the list screen with a success toast and the new title.
        app.tap("tv_notice_publish").waitForScreen("NoticeActivity").waitFor("发布成功").waitFor("安全培训");

        // The detail shows the author field as "发布者: " followed by the typed text, and lists the
        // attachment by its file name.
        app.tap("安全培训").waitForScreen("NoticeDetailActivity").waitFor("发布者: 行政部");
        assertTrue(app.isShown("培训议程.txt"));
    }

    @Test
    public void theDetailShowsTextPicturesThatPreviewAndAttachmentsThatDownload() throws Exception {
        AppDriver app = openNotices().tap("btn_notice_publish").waitForScreen("NoticePublishActivity");
        app.type("et_notice_title", "新办公室").type("et_notice_content", "下周搬到新办公室。");
        // the picture: album, its pictures, the large view, where it is selected and added
        PickPictureTest.savePicture("plan.png", 64, 48);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The first tile of the picture grid opens the picker.
        app.<RecyclerView>find("rv_notice_image").getChildAt(0).performClick();
        // PickPictureTest's helpers open the album that lists the one saved picture, then the
        // picture at position 0 of the selection screen; the large view then selects it and
        // finishes back to the form.
        PickPictureTest.item(app.settle().tap("btn_album").find("Pictures (1)"), -1);
        PickPictureTest.item(app.waitForScreen("ImageSelectActivity").current().findViewById(android.R.id.content), 0);
        app.waitForScreen("BrowseBigPicActivity").tap("browse_select_tv").tap("完成").waitForScreen("NoticePublishActivity");
        // Polls up to 100 × 50 ms = 5 seconds until the picture grid has grown to two items, so
        // the picked picture is in place before the attachment is added.
        for (int i = 0; i < 100 && app.<RecyclerView>find("rv_notice_image").getAdapter().getItemCount() < 2; i++) app.pause(50);
        attach(app, localFile("平面图说明.txt", "三楼东侧"));
        app.tap("tv_notice_publish").waitForScreen("NoticeActivity").waitFor("新办公室");

        app.tap("新办公室").waitForScreen("NoticeDetailActivity").waitFor("下周搬到新办公室。");
        RecyclerView pictures = app.find("rv_notice_picture");
        // Exactly one picture reaches the detail.
        assertEquals(1, pictures.getAdapter().getItemCount());
        pictures.getChildAt(0).performClick();
        // Tapping it opens the preview, whose intent carries the picture URLs under
        // imagePreviewDataList.
        String[] shown = app.waitForScreen("ImagePreviewActivity").current().getIntent().getStringArrayExtra("imagePreviewDataList");
        assertEquals(1, shown.length);
        // The single URL sits under the replacement server's chattb/notice/ path, so the detail
        // points at the uploaded copy and not the local file.
        assertTrue(shown[0].startsWith(server.url() + "chattb/notice/"));
        // Attachments open the same download screen as chat files, which saves them into the
        // external cache under their own name.
        app.back().waitForScreen("NoticeDetailActivity").tap("平面图说明.txt").waitForScreen("DownloadChatFileProcessActivity").tap("下载").waitFor("打开");
        File saved = new File(app.current().getExternalCacheDir(), "平面图说明.txt");
        assertEquals("三楼东侧", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void chatsNoticeCardOpensTheDetail() {
        AppDriver app = openNotices();
        publish(app, "体检通知", "本周六上午体检，请空腹。");
        // The newest notice comes first in the list, and its id is the one the card refers to.
        NoticeBean notice = ((NoticeActivity) app.current()).getNotices().get(0);
        // The card is a text message to u1, marked as coming from sysa_notice, with a company id
        // and an appNotice JSON that holds the real notice id and a shortened content.
        EMMessage card = EMMessage.createTxtSendMessage("[公告]", "u1");
        card.setFrom("sysa_notice");
        card.setAttribute("companyId", 1L);
        card.setAttribute("appNotice", "{\"noticeId\":" + notice.getId() + ",\"title\":\"体检通知\",\"content\":\"本周六体检\"}");
        // The message is handed straight to the in-process chat service, as if it had arrived from
        // the network.
        InProcessChatServer.deliver(card);

        app.back().tap("消息").tap("公告").waitForScreen("ChatActivity").waitFor("体检通知").tap("体检通知");
        // The detail shows the full content, which only the server holds, and not the card's
        // shorter text, so the detail is loaded by the notice id.
        app.waitForScreen("NoticeDetailActivity").waitFor("本周六上午体检，请空腹。");
    }

    @Test
    public void aPickedPictureThatIsGoneClosesTheUploadDialog() {
        AppDriver app = openNotices().tap("btn_notice_publish").waitForScreen("NoticePublishActivity");
        // A path with no file behind it goes straight to the upload step.
        pickPicture(app, "/no/such/picture.png");
        // After the failed upload, the "uploading" dialog must no longer be shown.
        assertFalse(app.isShown("上传中"));
    }

    // --- helpers shared by the jobs ---

    private static AppDriver openNotices() {
        // Logs in with a fixed phone and password, opens the notice list from the app tab and
        // pauses for it to load.
        return AppDriver.loginAs("13800000001", "123456").tap("应用").tap("公告").waitForScreen("NoticeActivity").pause(300);
    }

    private static AppDriver publish(AppDriver app, String title, String content) {
        // Fills in only title and content, publishes, and returns once back on the list with the
        // title shown, so consecutive calls publish in order.
        return app.tap("btn_notice_publish").waitForScreen("NoticePublishActivity").type("et_notice_title", title)
                .type("et_notice_content", content).tap("tv_notice_publish").waitForScreen("NoticeActivity").waitFor(title);
    }

    private static File localFile(String name, String content) throws Exception {
        // Writes the text as UTF-8 into the app's internal cache, replacing any earlier file of
        // that name.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static File picture(String name) throws Exception {
        // Writes an 8×8 ARGB_8888 bitmap as PNG at quality 100 into the cache; try-with-resources
        // closes the stream before the file is returned.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** "添加附件", with the file picked in the system's file chooser; waits until it is uploaded and listed. */
    private static AppDriver attach(AppDriver app, File file) {
        app.tap("tv_notice_attachment_upload");
        // The chooser must match the intent the publish screen started, so that Robolectric's
        // receiveResult can return the file URI to it as a successful pick.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        shadowOf(app.current()).receiveResult(Intent.createChooser(pick, ""), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        // Returns once the attachment's name is listed on the form.
        return app.waitFor(file.getName());
    }

    /** A picture as the picture picker hands it on (not compressed), then its upload. */
    private static AppDriver pickPicture(AppDriver app, String path) {
        ((NoticePublishActivity) app.current()).whenGetFinalImage(
                Collections.singletonList(new FinalImage(new File(path).getName(), path)), false);
        // The 1500 ms pause gives the picture's upload time to run and fail before the caller
        // looks at the screen.
        return app.pause(1500);
    }
}

/*
 * Robolectric tests that drive the app through AppDriver against a ReplacementServer created
 * before each test and stopped after it. They cover the apps grid, the mine tab (card, profile
 * edits, avatar, cache, update, about), the notice image preview and the two push receivers. Most
 * tests change the server's data in the middle of a run through reflection helpers, then check
 * both the screens and local stores such as MemberManager and VersionDownloadRecordManager. store
 * returns a field of the server's store (seed data or notices), and upload puts image bytes into
 * the server's object map. dragDown sends a downward swipe and checks that the preview closes.
 */
package com.calvimex.cochat.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.calvimex.appbase.utils.IPreferences;
import com.calvimex.appbase.utils.PathUtil;
import com.calvimex.cochat.db.entity.Member;
import com.calvimex.cochat.db.manager.MemberManager;
import com.calvimex.cochat.db.manager.VersionDownloadRecordManager;
import com.calvimex.cochat.testing.AppDriver;
import com.calvimex.cochat.ui.SplashActivity;
import com.calvimex.cochat.ui.push.huawei.HMSPushHelper;
import com.calvimex.cochat.ui.push.xiaomi.MiPushReceiver;
import com.garsafen.glesacceptableimageview.DragViewPager;
import com.garsafen.glesacceptableimageview.GLESAcceptableView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.hyphenate.chat.EMClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSystemProperties;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.ReplacementServer;

/**
 * The apps grid, the mine tab (card, profile, cache, update, about), the image preview and the push receivers, from
 * the start as the admin of 星河科技.
 */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    /**
     * A new server for each test. store and upload read its private fields, so they work only
     * after startServer has run.
     */
    private ReplacementServer server;

    @Before
    public void startServer() {
        server = ReplacementServer.startForApp();
    }

    @After
    public void stopServer() {
        // Runs even after a failure, including the test that stops the server itself. That test
        // therefore calls stop twice.
        server.stop();
    }

    private static AppDriver admin() {
        return AppDriver.loginAs("13800000001", "123456");
    }

    @Test
    public void theAppsGridOpensEachAppRefreshesAndShowsTheCachedGridWhenTheServerIsDown() throws Exception {
        // Waiting for one app's label means the grid has loaded before any tap.
        AppDriver app = admin().tap("main_app").waitFor("考勤");
        String[][] apps = {{"云盘", "CloudStorageTypeActivity"}, {"公告", "NoticeActivity"},
                {"审批", "ApproveMainActivity"}, {"考勤", "AttendanceActivity"}};
        // Each label opens its own activity, and back returns to the grid for the next label.
        for (String[] each : apps) app.tap(each[0]).waitForScreen(each[1]).back();

        JsonObject report = new JsonObject();
        report.addProperty("id", 9);
        report.addProperty("appName", "报表");
        report.addProperty("appType", 7);
        // Adds app type 7 to the server's list. The grid fragment, looked up by its class name
        // used as tag, is then refreshed directly so it fetches the list again.
        store("data", JsonObject.class).getAsJsonArray("apps").add(report);
        ((AppFragment) ((MainActivity) app.current()).getSupportFragmentManager()
                .findFragmentByTag(AppFragment.class.getName())).onRefresh();
        // Tapping an app of type 7 shows the "unsupported, please update" message instead of
        // opening a screen.
        assertTrue(app.waitFor("报表").tap("报表").isShown("当前版本暂不支持该应用，请更新到最新版本"));
        assertEquals("MainActivity", app.current().getClass().getSimpleName());

        server.stop();
        AppDriver again = AppDriver.launch().tap("main_app").pause(1000);
        // With the server stopped, a new launch still shows the seeded app and the one added by
        // the refresh. So the refreshed grid was cached locally.
        assertTrue(again.isShown("云盘") && again.isShown("报表"));
    }

    @Test
    public void myCardAndEditingMyNameSexAndEmail() {
        AppDriver app = admin().tap("main_mine");
        // The card shows the admin's name, job title and company.
        assertTrue(app.isShown("张伟") && app.isShown("总经理") && app.isShown("星河科技有限公司"));
        app.tap("view_mine").waitForScreen("EditUserInfoActivity");
        app.tap("btn_name").waitForScreen("EditInfoActivity").type("et_edit_info", " ").tap("btn_edit_info_save");
        // A name of only a space counts as empty: the content-empty message appears and the editor
        // stays open.
        assertTrue(app.isShown("内容不能为空"));
        app.type("et_edit_info", "张大伟").tap("btn_edit_info_save").waitForScreen("EditUserInfoActivity").waitFor("张大伟");
        app.tap("btn_sexual").waitForScreen("EditInfoActivity").tap("rb_edit_info_female").tap("btn_edit_info_save")
                .waitForScreen("EditUserInfoActivity").waitFor("女");
        app.tap("btn_email").waitForScreen("EditInfoActivity").type("et_edit_info", "dw@xinghe.example")
                .tap("btn_edit_info_save").waitForScreen("EditUserInfoActivity").waitFor("dw@xinghe.example");
        Member me = MemberManager.INSTANCE.getCurrentLoginMember();
        assertEquals("张大伟", me.getName());
        // Choosing the female button stores sex as 1.
        assertEquals(Integer.valueOf(1), me.getSex());
        // Going back, the mine tab shows the new name without a restart.
        assertTrue(app.back().isShown("张大伟"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewAvatarIsCroppedUploadedAndSaved() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppDriver app = admin().tap("main_mine").tap("view_mine").waitForScreen("EditUserInfoActivity");
        // Tapping the photo option stores the camera's output path under "path_key"; the test then
        // writes the "taken" picture to that path itself.
        app.tap("btn_avatar").tap("btn_photo");
        Activity screen = app.current();
        String photo = IPreferences.getInstance(screen).getStringData("path_key");
        Bitmap picture = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picture.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A camera that writes to a given path returns RESULT_OK with no data, so the result here
        // carries null.
        shadowOf(screen).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
        app.settle().waitForScreen("CropImageActivity").tap("确定").waitForScreen("EditUserInfoActivity");
        String avatar = "";
        // Polls up to 500 times at 20 ms each, about 10 s in all, until the avatar becomes a URL.
        // String.valueOf turns a null avatar into "null", so the loop continues instead of
        // throwing.
        for (int i = 0; i < 500 && !avatar.startsWith("http"); i++) {
            avatar = String.valueOf(app.pause(20).current() == null ? null : MemberManager.INSTANCE.getCurrentLoginMember().getAvatar());
        }
        // The uploaded avatar's URL points into the server's chattb/ path.
        assertTrue(avatar, avatar.startsWith(server.url() + "chattb/"));
    }

    @Test
    public void clearingTheCacheDeletesItsFilesAfterConfirming() throws Exception {
        AppDriver app = admin().tap("main_mine");
        // The planted file sits under the app's root storage path, which the cache cleaner
        // empties.
        File root = new File(PathUtil.get().getRootPath(app.current()));
        File kept = new File(root, "image/old.png");
        kept.getParentFile().mkdirs();
        assertTrue(kept.createNewFile());
        app.tap("view_cache_clean").tap("取消");
        // Cancelling the confirmation leaves files in place.
        assertTrue(kept.exists());
        app.tap("view_cache_clean").tap("确定").waitFor("缓存已清除");
        assertFalse(kept.exists());
    }

    @Test
    public void checkingForAnUpdateByHandDownloadsTheNewVersion() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the seeded version the check reports that the app is already up to date.
        AppDriver app = admin().tap("main_mine").tap("view_update").waitFor("当前已是最新版本");

        JsonObject version = store("data", JsonObject.class).getAsJsonObject("version");
        version.addProperty("versionCode", 3);
        // Only the code and name change; the seed's download URL stays as it was.
        version.addProperty("versionName", "1.2.0");
        app.tap("view_update").waitFor("发现新版本 - 1.2.0").tap("立即更新");
        DownloadManager downloads = (DownloadManager) app.current().getSystemService(Context.DOWNLOAD_SERVICE);
        // Accepting queues exactly one DownloadManager request.
        assertEquals(1, shadowOf(downloads).getRequestCount());
        String url = server.url() + "chattb/release/cochat-1.1.0.apk";
        // The download record is looked up by the seed's URL and file name, which the version edit
        // did not change.
        assertNotNull(VersionDownloadRecordManager.getInstance().getVersionDownloadRecord(url, "cochat-1.1.0.apk", 0L));
        assertTrue(app.isShown("下载中"));
    }

    @Test
    public void aboutShowsTheVersionAndOpensItsLinks() {
        AppDriver app = admin().tap("main_mine").tap("view_about").waitForScreen("AboutActivity");
        // The about screen shows the current version, 1.1.0.
        assertTrue(app.isShown("1.1.0"));
        app.tap("tv_url_agreement").waitForScreen("WebViewActivity");
        // The agreement link opens WebViewActivity with a URL ending in the agreement page's path.
        assertTrue(app.current().getIntent().getStringExtra("intent_extra_web_url").endsWith("userAgreement/index.html"));
        app.back().tap("tv_url_privacy").waitForScreen("WebViewActivity");
    }

    @Test
    public void aNoticePictureOpensThePreviewAtItsPageAndATapOrADragDownCloses() throws Exception {
        JsonArray pics = new JsonArray();
        // Two PNGs and one GIF, so the preview has three pages and one of them is an animated
        // format.
        for (String name : new String[]{"a.png", "b.png", "c.gif"}) {
            upload(name, Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
            JsonObject pic = new JsonObject();
            pic.addProperty("name", name);
            pic.addProperty("url", server.url() + "chattb/" + name);
            pics.add(pic);
        }
        JsonObject notice = new JsonObject();
        notice.addProperty("id", 5000);
        notice.addProperty("companyId", 1);
        notice.addProperty("title", "年会通知");
        notice.addProperty("author", "行政部");
        notice.addProperty("createTime", System.currentTimeMillis());
        notice.add("pics", pics);
        notice.add("files", new JsonArray());
        // A notice for company 1 with three pictures and no files, added to the server's notices
        // so the notice list returns it.
        store("notices", JsonArray.class).add(notice);

        // Waiting for the publisher label (发布者) means the detail has loaded before the pictures
        // are checked.
        AppDriver app = admin().tap("main_app").tap("公告").waitFor("年会通知").tap("年会通知").waitForScreen("NoticeDetailActivity").waitFor("发布者");
        // Polls up to 500 × 20 ms until all three thumbnails are laid out; otherwise position 1
        // might have no view holder.
        for (int i = 0; i < 500 && app.<RecyclerView>find("rv_notice_picture").getChildCount() < 3; i++) app.pause(20);
        app.<RecyclerView>find("rv_notice_picture").findViewHolderForAdapterPosition(1).itemView.performClick();
        DragViewPager pages = app.settle().waitForScreen("ImagePreviewActivity").pause(1000).find("vp_image_preview");
        assertEquals(3, pages.getAdapter().getCount());
        // Opening the second thumbnail starts the preview on page 1 of 3.
        assertEquals(1, pages.getCurrentItem());
        // The GIF, loaded with its neighbour as the preview opens, is shown by Glide after its page is set up.
        pages.setCurrentItem(2);
        // The pause lets the GIF page settle before the swipe.
        dragDown(app.pause(500));
        app.settle().waitForScreen("NoticeDetailActivity");

        app.<RecyclerView>find("rv_notice_picture").findViewHolderForAdapterPosition(1).itemView.performClick();
        pages = app.settle().waitForScreen("ImagePreviewActivity").find("vp_image_preview");
        pages.setCurrentItem(0);
        ((GLESAcceptableView) pages.getAdapter().currentView).gestureImageView.performClick();
        assertEquals("NoticeDetailActivity", app.settle().current().getClass().getSimpleName());

        app.<RecyclerView>find("rv_notice_picture").findViewHolderForAdapterPosition(1).itemView.performClick();
        // A third opening, closed by a drag; back then returns from the detail to the notice list.
        dragDown(app.settle().waitForScreen("ImagePreviewActivity").pause(1000));
        app.settle().back().waitForScreen("NoticeActivity");
    }

    /** Drags the open preview down; it closes. */
    private static void dragDown(AppDriver app) {
        // Kept before the swipe because once the preview finishes it may no longer be current.
        Activity preview = app.current();
        View container = app.find("container_image_preview");
        long down = SystemClock.uptimeMillis();
        // Seven events, 100 ms apart at x = 100: a DOWN at y = 100, five MOVEs of 80 px each, and
        // an UP at y = 580.
        for (int step = 0; step <= 6; step++) {
            int action = step == 0 ? MotionEvent.ACTION_DOWN : step == 6 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            container.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 100, action, 100, 100 + step * 80, 0));
        }
        assertTrue(preview.isFinishing());
    }

    /** An object in the replacement server's bucket, as an upload leaves it. */
    @SuppressWarnings("unchecked")
    private void upload(String key, Bitmap picture) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // Android's Bitmap.CompressFormat has no GIF, so GIFs are written by ImageIO from a blank
        // image of the same size.
        if (key.endsWith(".gif")) {
            ImageIO.write(new BufferedImage(picture.getWidth(), picture.getHeight(), BufferedImage.TYPE_INT_RGB), "gif", png);
        } else {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        // Reaches the server's private "objects" field and then the map inside it. An existing key
        // is overwritten.
        Field objectStore = ReplacementServer.class.getDeclaredField("objects");
        objectStore.setAccessible(true);
        Object objects = objectStore.get(server);
        Field byKey = objects.getClass().getDeclaredField("objects");
        byKey.setAccessible(true);
        ((Map<String, byte[]>) byKey.get(objects)).put(key, png.toByteArray());
    }

    @Test
    public void theHuaweiPushTokenReachesTheChatServiceAndAXiaomiClickOpensTheApp() throws Exception {
        // Makes the device report an EMUI build, so the HMS helper takes its push path.
        ShadowSystemProperties.override("ro.build.version.emui", "EmotionUI_10.0");
        HMSPushHelper.getInstance().initHMSAgent(RuntimeEnvironment.getApplication());
        try {
            admin().pause(300);
        } finally {
            // The helper is a singleton, so its flag is reset even if login throws.
            HMSPushHelper.getInstance().isUseHMSPush = false;
        }
        String token = RuntimeEnvironment.getApplication().getSharedPreferences("hms_agent", 0).getString("token", null);
        Field kept = EMClient.class.getDeclaredField("hmsPushToken");
        kept.setAccessible(true);
        assertNotNull(token);
        // The token saved in the "hms_agent" preferences must equal the one held in EMClient's
        // private hmsPushToken field.
        assertEquals(token, kept.get(EMClient.getInstance()));

        new MiPushReceiver().onNotificationMessageClicked(RuntimeEnvironment.getApplication(), new MiPushMessage());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        // The receiver starts SplashActivity from an application context, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // Starting that intent goes on to MainActivity, because the session from admin() is still
        // logged in.
        AppDriver.start(SplashActivity.class, started).waitForScreen("MainActivity");
    }

    /** A field of the replacement server's store (seed data, notices). */
    private <T> T store(String field, Class<T> type) throws Exception {
        Field storeField = ReplacementServer.class.getDeclaredField("store");
        storeField.setAccessible(true);
        Object store = storeField.get(server);
        // A wrong field name throws NoSuchFieldException, and a wrong type makes the cast throw
        // ClassCastException.
        Field f = store.getClass().getDeclaredField(field);
        f.setAccessible(true);
        return type.cast(f.get(store));
    }
}

/*
 * Drives the app's cloud disk screens end to end under Robolectric, against a replacement server
 * that is started before each test and stopped after it. Every test begins with openCompanyFiles,
 * which confirms the quota line reads 0B of 10.00GB before it enters the company root. The tests
 * then build their state through helpers: createFolder and upload add rows through the add menu,
 * and more opens the action menu of one row. The assertions read back what the screens show, and
 * also the chat store and the saved file where a job leaves something outside the listing.
 */
package com.calvimex.cochat.ui.app.cloudstorage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.calvimex.chatbase.bean.ChatInfoObj;
import com.calvimex.cochat.testing.AppDriver;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.smartcloud.cochat.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import backend.ReplacementServer;

/**
 * Cloud storage from the app tab, against the replacement server: the roots and a folder's listing with search,
 * new folders, uploads through the OSS SDK, the download screen, sharing to chats, moving, the trash bin.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudStorageJobsTest {
    /**
     * A new server is started for every test, so no folder, file or trash item carries over from
     * one job to the next.
     */
    private ReplacementServer server;

    @Before
    public void startServer() {
        server = ReplacementServer.startForApp();
        // Storage permissions are granted up front so that the upload and download paths can reach
        // local files.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theRootsShowTheirSizesAndAFolderListsWhatItHoldsAndSearchFindsNestedItems() {
        AppDriver app = openCompanyFiles();
        // A freshly started server holds nothing in the company root, so the empty-state text
        // shows.
        assertTrue(app.isShown("暂无文件"));
        createFolder(app, "项目资料");
        app.tap("项目资料").waitForScreen("CloudStorageActivity").waitFor("暂无文件");
        createFolder(app, "合同");
        // 合同 exists only inside 项目资料, yet a one-character search from the root finds it and hides
        // the folder itself, so search reaches nested items.
        app.back().type("et_storage_search", "合").waitFor("合同");
        assertFalse(app.isShown("项目资料"));
        // Clearing the query brings back the plain root listing, where the nested folder is not
        // shown.
        app.type("et_storage_search", "");
        assertTrue(app.isShown("项目资料") && !app.isShown("合同"));
    }

    @Test
    public void aNewFolderIsListedAndAnEmptyOrTakenNameIsRefused() {
        AppDriver app = openCompanyFiles();
        // A missing name and a name of only spaces get the same "enter a folder name" prompt, so
        // the blank check ignores whitespace.
        app.tap("iv_storage_add").tap("tv_storage_dir").tap("tv_dir_confirm").waitFor("请输入文件夹名称");
        app.type("et_storage_dir_name", "  ").tap("tv_dir_confirm").waitFor("请输入文件夹名称");
        app.type("et_storage_dir_name", "项目资料").tap("tv_dir_confirm").waitFor("项目资料");
        assertFalse(app.isShown("暂无文件"));
        // A second folder with a name already taken in the same folder is refused with the "a
        // folder with this name exists" message.
        app.tap("iv_storage_add").tap("tv_storage_dir").type("et_storage_dir_name", "项目资料").tap("tv_dir_confirm")
                .waitFor("已存在同名文件夹");
    }

    @Test
    public void anUploadedFileIsListedAndCountsInTheRootsSize() throws Exception {
        AppDriver app = openCompanyFiles();
        upload(app, localFile("周报.txt", "本周完成了云盘上传。"));
        // The content is ten Chinese characters of three UTF-8 bytes each, so the row shows 10 × 3
        // = 30B.
        assertTrue(app.isShown("30B"));
        // Back out on the cloud disk tile, the roots' total now reads 30B of the 10.00GB quota.
        app.back().back().tap("云盘").waitFor("30B/10.00GB");
    }

    @Test
    public void aFileOpensInTheDownloadScreenAndDownloads() throws Exception {
        AppDriver app = openCompanyFiles();
        upload(app, localFile("周报.txt", "本周完成了云盘上传。"));
        app.tap("周报.txt").waitForScreen("DownloadChatFileProcessActivity").tap("下载").waitFor("打开");
        // The download screen saves into the current activity's external cache under the file's
        // own name, and the bytes must come back unchanged.
        File saved = new File(app.current().getExternalCacheDir(), "周报.txt");
        assertEquals("本周完成了云盘上传。", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void sharingSendsOneMessageWithTheShareCardToEachChosenChat() throws Exception {
        AppDriver app = openCompanyFiles();
        upload(app, localFile("周报.txt", "本周完成了云盘上传。"));
        more(app, "周报.txt").tap("分享").tap("发送给同事或群组").waitForScreen("SelectContactActivity");
        // Choosing two contacts and saving returns to the listing with a "sent" toast.
        app.tap("李娜").tap("王强").tap("btn_save").waitForScreen("CloudStorageActivity").waitFor("已发送");
        // u2 and u3 are the two chosen contacts; each of their conversations holds exactly one
        // message, which ChatInfoObj reads back as message type 11.
        for (String peer : new String[] {"u2", "u3"}) {
            List<EMMessage> sent = EMClient.getInstance().chatManager().getConversation(peer).getAllMessages();
            assertEquals(1, sent.size());
            assertEquals(11, new ChatInfoObj(sent.get(0)).getMessageType());
        }
        // The shared file's name also appears in that contact's chat, opened from the message tab.
        app.back().back().tap("消息").tap("李娜").waitForScreen("ChatActivity").waitFor("周报.txt");
    }

    @Test
    public void aFolderMovesIntoAnotherFolder() {
        AppDriver app = openCompanyFiles();
        createFolder(app, "归档");
        createFolder(app, "合同");
        more(app, "合同").tap("移动").waitForScreen("MoveStorageFileActivity").waitFor("归档");
        // Tapping the folder that is being moved inside the picker must not enter it, so the
        // destination 归档 stays listed.
        app.tap("合同");
        assertTrue("the folder being moved doesn't open", app.isShown("归档"));
        app.tap("归档").waitFor("移动到此处");
        // The pause gives the listing time to refresh before the check that 合同 has left the root.
        app.tap("tv_storage_move_here").waitForScreen("CloudStorageActivity").pause(500);
        assertFalse(app.isShown("合同"));
        app.tap("归档").waitFor("合同");
    }

    @Test
    public void deletedItemsGoToTheTrashBinWhichRestoresDeletesForeverAndEmpties() {
        AppDriver app = openCompanyFiles();
        createFolder(app, "旧资料");
        createFolder(app, "草稿");
        createFolder(app, "临时");
        for (String name : new String[] {"旧资料", "草稿", "临时"}) {
            // Each delete asks for confirmation and quotes the name; the short pause lets the row
            // go before the next name's more button is looked up.
            more(app, name).tap("删除").waitFor("确定删除“" + name + "”吗？").tap("tv_dialog_confirm").pause(300);
        }
        app.waitFor("暂无文件").back().tap("回收站").waitForScreen("CloudStorageTrashBinActivity").waitFor("旧资料");

        // Restoring takes 旧资料 out of the bin, deleting forever removes 草稿, and clearing then
        // disposes of 临时, the last item left.
        app.tap("旧资料").tap("还原").pause(500);
        assertFalse(app.isShown("旧资料"));
        app.tap("草稿").tap("彻底删除").pause(500);
        assertFalse(app.isShown("草稿"));
        app.tap("tv_storage_trashbin_clear").waitFor("清空后文件将无法恢复，确定清空回收站吗？").tap("tv_dialog_confirm")
                .waitFor("回收站是空的");

        // Only the restored folder comes back to the root; the folder deleted forever and the one
        // cleared with the bin do not.
        app.back().tap("企业文件").waitFor("旧资料");
        assertFalse(app.isShown("草稿") || app.isShown("临时"));
    }

    // --- helpers shared by the jobs ---

    private static AppDriver openCompanyFiles() {
        // Logs in with a fixed phone and password; the 0B/10.00GB wait also checks that the disk
        // starts empty, and the final pause lets the root listing load.
        return AppDriver.loginAs("13800000001", "123456").tap("应用").tap("云盘").waitFor("0B/10.00GB")
                .tap("企业文件").waitForScreen("CloudStorageActivity").pause(300);
    }

    private static AppDriver createFolder(AppDriver app, String name) {
        // Creates the folder in whatever folder is open and returns only once the new name is on
        // screen.
        return app.tap("iv_storage_add").tap("tv_storage_dir").type("et_storage_dir_name", name).tap("tv_dir_confirm")
                .waitFor(name);
    }

    private static File localFile(String name, String content) throws Exception {
        // Writes the text as UTF-8 into the app's internal cache, replacing any earlier file of
        // that name, so the uploaded size follows from the content.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** The add menu's upload, with the file picked in the system's file chooser. */
    private static AppDriver upload(AppDriver app, File file) {
        app.tap("iv_storage_add").tap("tv_storage_upload");
        // The chooser must match the intent the screen started (GET_CONTENT, any type, openable,
        // empty title) so that Robolectric's receiveResult can return the file URI to it as a
        // successful pick.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE);
        shadowOf(app.current()).receiveResult(Intent.createChooser(pick, ""), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        // Returns once the file's name appears in the listing.
        return app.waitFor(file.getName());
    }

    /** Taps the "more" button of the row that shows this name. */
    private static AppDriver more(AppDriver app, String name) {
        // Climbs from the name's text view up to the first ancestor that holds an iv_storage_more,
        // which is that name's own row, so the click reaches its button and not the button of
        // another row.
        View row = app.find(name);
        while (row.findViewById(R.id.iv_storage_more) == null) row = (View) row.getParent();
        row.findViewById(R.id.iv_storage_more).performClick();
        // Settling lets the action menu open before the caller taps its items.
        return app.settle();
    }
}

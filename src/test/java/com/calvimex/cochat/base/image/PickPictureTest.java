/*
 * Drives PickPictureHelper through the app the way a user would. Album pictures are inserted into
 * Robolectric's media store and picked in the picker grid, and a camera result is written into the
 * intent's output Uri. A replacement server receives uploads, and reading the returned URL shows
 * the size that was uploaded. A direct call to dealImage checks that results keep their order: a
 * compressed picture gets a new file, while a GIF or an unreadable file keeps its original path.
 * The static helpers are public so other tests can reuse them.
 */
package com.calvimex.cochat.base.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.calvimex.appbase.imageloader.FinalImage;
import com.calvimex.cochat.db.manager.MemberManager;
import com.calvimex.cochat.testing.AppDriver;
import com.calvimex.cochat.ui.app.approve.ApproveAttachmentAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import javax.imageio.ImageIO;

import backend.ReplacementServer;

/**
 * Pictures for the screens that ask for one, through PickPictureHelper: chosen in the album picker, taken with the
 * camera, cropped and compressed, then handed to the screen (the profile avatar, an approval's attachment).
 */
@RunWith(RobolectricTestRunner.class)
public class PickPictureTest {
    /**
     * Started before and stopped after each test; uploaded pictures are served back from it by
     * URL.
     */
    private ReplacementServer server;

    @Before
    public void start() {
        server = ReplacementServer.startForApp();
        // Granted up front so the camera and storage paths go ahead without a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void anAlbumPictureCroppedSquareBecomesTheAvatar() throws Exception {
        // Two pictures saved to the same album make it show as "Pictures (2)" and let a second
        // selection be tried.
        savePicture("beach.png", 640, 480);
        savePicture("hill.png", 640, 480);
        AppDriver app = AppDriver.loginAs("13800000001", "123456").tap("我的").tap("view_mine")
                .waitForScreen("EditUserInfoActivity").tap("btn_avatar").tap("btn_album");
        // Position -1 makes item() climb from the album's label to its row and tap that row.
        item(app.find("Pictures (2)"), -1);
        // The grid is the first AdapterView in the screen's content; the second child of each cell
        // is tapped to select it.
        AdapterView<?> grid = first(app.waitForScreen("ImageSelectActivity").current().findViewById(android.R.id.content));
        ((ViewGroup) grid.getChildAt(0)).getChildAt(1).performClick();
        ((ViewGroup) grid.getChildAt(1)).getChildAt(1).performClick();
        // The avatar is cropped, so the helper lets the album pick one picture only.
        assertTrue(app.settle().isShown("最多只能选择1张"));
        // Finishing selection opens the cropper, and confirming the crop returns to the profile
        // editor.
        app.tap("完成").waitForScreen("CropImageActivity").tap("确定").waitForScreen("EditUserInfoActivity");

        String avatar = null;
        // The avatar is uploaded asynchronously, so this polls up to 100 × 100 ms until the
        // member's avatar is non-empty.
        for (int i = 0; i < 100 && (avatar == null || avatar.isEmpty()); i++) {
            avatar = MemberManager.INSTANCE.getCurrentLoginMember().getAvatar();
            app.pause(100);
        }
        BufferedImage uploaded;
        try (InputStream in = new URL(avatar).openStream()) {
            uploaded = ImageIO.read(in);
        }
        // A 640×480 picture cropped square keeps the shorter side: 480×480.
        assertEquals(480, uploaded.getWidth());
        assertEquals(480, uploaded.getHeight());
    }

    @Test
    public void aPhotoFromTheCameraBecomesAnApprovalAttachment() throws Exception {
        AppDriver app = AppDriver.loginAs("13800000001", "123456").tap("应用").tap("审批")
                .waitForScreen("ApproveMainActivity").tap("请假").waitForScreen("LeaveActivity");
        // The first cell of the attachment list is the one tapped to add a picture.
        RecyclerView attachments = app.find("rv_approve_attachment");
        attachments.getChildAt(0).performClick();
        app.settle().tap("btn_photo");
        // The camera intent is read without removing it, so the same intent can be passed to
        // receiveResult.
        Intent camera = shadowOf(app.current()).peekNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        takePhoto(camera, 800, 600);
        // RESULT_OK with null data, as a camera app that wrote to EXTRA_OUTPUT returns.
        shadowOf(app.current()).receiveResult(camera, Activity.RESULT_OK, null);

        ApproveAttachmentAdapter adapter = (ApproveAttachmentAdapter) attachments.getAdapter();
        // Waits up to 200 × 50 ms = 10 s for the upload to add the attachment.
        for (int i = 0; i < 200 && adapter.getMData().isEmpty(); i++) app.pause(50);
        BufferedImage uploaded;
        try (InputStream in = new URL(adapter.getMData().get(0).getUrl()).openStream()) {
            uploaded = ImageIO.read(in);
        }
        // An 800-pixel-wide photo is uploaded at full width, and the list gains one cell.
        assertEquals(800, uploaded.getWidth());
        assertEquals(2, attachments.getChildCount());
    }

    /**
     * Each picture is compressed in turn and all are handed back together; a GIF is left as it is, and a picture
     * that cannot be compressed is handed back as it was chosen.
     */
    @Test
    public void eachPictureIsCompressedOrHandedBackAsItWas() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File big = picture("big.png", 400, 300);
        // Its bytes are PNG, so only the name marks it as a GIF.
        File gif = new File(big.getParent(), "anim.gif");
        Files.copy(big.toPath(), gif.toPath());
        // This file is never written, so it cannot be compressed.
        File broken = new File(big.getParent(), "deleted-meanwhile.jpg");
        PickPictureHelper helper = new PickPictureHelper(activity, null);
        for (File file : new File[]{big, gif, broken}) {
            helper.finalImages.add(new FinalImage(file.getName(), file.getPath()));
        }
        List<List<FinalImage>> handedBack = new ArrayList<>();
        // The list is copied when the callback fires, so later changes to the helper's list don't
        // alter what was recorded.
        helper.dealImage((images, continueAdd) -> handedBack.add(new ArrayList<>(images)), true, false);
        // Compression runs off the main thread and hands back on it, so the loop idles the looper
        // and sleeps, up to 100 × 20 ms.
        for (int i = 0; i < 100 && handedBack.isEmpty(); i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        // A single callback carries all three pictures, in the order they were added.
        assertEquals(1, handedBack.size());
        List<FinalImage> images = handedBack.get(0);
        assertEquals(3, images.size());
        assertNotEquals(big.getPath(), images.get(0).compressPath);
        assertTrue(new File(images.get(0).compressPath).isFile());
        assertEquals(400, images.get(0).width);
        assertEquals(gif.getPath(), images.get(1).compressPath);
        assertEquals(broken.getPath(), images.get(2).compressPath);
    }

    /**
     * Taps an item of a list or grid (the picker's screens): the row that holds view, or else the item at position
     * of the first list or grid inside view.
     */
    public static void item(View view, int position) {
        View row = view;
        while (position < 0 && !(row.getParent() instanceof AdapterView)) row = (View) row.getParent();
        AdapterView<?> list = position < 0 ? (AdapterView<?>) row.getParent() : first(view);
        if (position < 0) position = list.getPositionForView(row);
        // Children exist only for visible items, so the child index is the position minus the
        // first visible position; the position also serves as the id.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /**
     * Depth-first search that returns the view itself if it is an AdapterView, and null if no list
     * or grid is found.
     */
    private static AdapterView<?> first(View view) {
        if (view instanceof AdapterView) return (AdapterView<?>) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AdapterView<?> found = first(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    /** What a camera app does with the picture it took: writes it to the intent's output. */
    public static void takePhoto(Intent camera, int width, int height) throws IOException {
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The app must supply EXTRA_OUTPUT, or there would be nowhere to write the photo.
        assertNotNull(output);
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(output)) {
            ImageIO.write(noise(width, height), "jpg", out);
        }
    }

    /** A picture on the device: a PNG of random pixels (so that it is large) in the pictures folder. */
    public static File picture(String name, int width, int height) throws IOException {
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        ImageIO.write(noise(width, height), "png", file);
        return file;
    }

    private static BufferedImage noise(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        // Seeding from the size makes pictures of the same size identical, for example 400×300
        // gives seed 12700; 0x1000000 covers every 24-bit RGB value.
        Random random = new Random(width * 31L + height);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, random.nextInt(0x1000000));
            }
        }
        return image;
    }

    /**
     * Saves a picture into the device's gallery (Robolectric's media store), as a camera app would; returns its
     * content Uri. The gallery's album is the folder, "Pictures".
     */
    public static Uri savePicture(String name, int width, int height) throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        // The relative path gives the picture its album, which the picker lists as "Pictures".
        values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/");
        values.put(MediaStore.Images.Media.WIDTH, width);
        values.put(MediaStore.Images.Media.HEIGHT, height);
        // The row is inserted first to get the Uri, and the image bytes are then written through
        // it.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        try (OutputStream out = resolver.openOutputStream(uri)) {
            ImageIO.write(noise(width, height), "png", out);
        }
        return uri;
    }
}

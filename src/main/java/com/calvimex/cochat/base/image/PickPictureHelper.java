/*
 * Gets pictures for an Activity from a multi-select album screen or the camera, optionally crops
 * the first one, compresses each with Luban, and hands the finished list to an IFinalImage
 * callback. The hosting Activity must forward its onActivityResult here, because the flow runs
 * over three request codes: 2000 for the album, 22 for the camera and 203 for the crop screen.
 * finalImages is the shared working list: it is refilled from each result, the crop records its
 * output path on the first entry, and compression writes compressPath on each entry in turn. A
 * crop always comes before compression, since the crop result re-enters dealImage with cropping
 * turned off.
 */
package com.calvimex.cochat.base.image;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import com.calvimex.cochat.util.ResourcesFlusher;
import android.text.TextUtils;

import com.calvimex.appbase.imageloader.FinalImage;
import com.calvimex.appbase.imageloader.IFinalImage;
import com.calvimex.appbase.imageloader.IPickPicture;
import com.calvimex.appbase.utils.IPreferences;
import com.calvimex.appbase.utils.PathUtil;
import com.calvimex.appbase.utils.PermissionUtil;
import com.calvimex.appbase.utils.TakePictureUtils;
import com.darsh.multipleimageselect.activities.AlbumSelectActivity;
import com.darsh.multipleimageselect.models.Image;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.theartofdev.edmodo.cropper.CropImageOptions;
import com.theartofdev.edmodo.cropper.CropImageView;
import com.xiaomi.push.service.l;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 图片选择综合类
 */
public class PickPictureHelper implements IPickPicture {

    public DealImageConfig dealImageConfig = null; //图片处理配置
    public List<FinalImage> finalImages = new ArrayList<>();  //最终的图片集合
    /**
     * Handed to Luban's ignoreBy, which counts in kilobytes: with the default 100, an 80 KB file
     * is left as it is.
     */
    public int bypassSize = 100;   //压缩阈值
    public Activity activity;
    /**
     * Holds continueAdd while the crop screen is open, since that value does not travel through
     * the activity round trip; it is read back when result 203 arrives.
     */
    private boolean cropContinueAdd = true;

    /**
     * A null config falls back to the DealImageConfig defaults: no crop, compression on.
     */
    public PickPictureHelper(Activity ctx, DealImageConfig config) {
        activity = ctx;
        if (config != null)
            dealImageConfig = config;
        else
            dealImageConfig = new DealImageConfig();
    }

    @Override
    public void pickPicture(Activity ctx, int limitCount) {
        finalImages.clear();
        // dealImage crops only finalImages.get(0), so cropping caps the album at one pick; for
        // example a limit of 9 becomes 1.
        if (dealImageConfig.cropImage && limitCount > 1) {  //裁剪图片情形下原图机能就是单选
            limitCount = 1;
        }
        Intent intent = new Intent(ctx, AlbumSelectActivity.class);
        intent.putExtra("limit", limitCount);
        // The code 2000 must match the album branch in onActivityResult.
        ctx.startActivityForResult(intent, 2000);
    }

    @Override
    public void takePicture() {
        PermissionUtil.requestPermissions(activity, new PermissionUtil.PermissionListener() {
            @Override
            public void onPermissionGranted(int reqCode) {
                // The old list is cleared only once permission is granted, so a refused request
                // keeps the previous pictures.
                finalImages.clear();
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                try {
                    // If the output file cannot be created the error is only printed and the
                    // camera still opens; onActivityResult reads the photo path from the path_key
                    // preference, not from the returned intent.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, TakePictureUtils.createCameraPictureFile(activity));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                activity.startActivityForResult(intent, 22);
            }
        }, 258, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data, final IFinalImage finalImageCallback) {
        // Any result other than RESULT_OK, such as a cancel, ends the flow silently and the
        // callback never runs.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2000 && data != null) {
                boolean continueAdd = true;
                List<Image> images = data.getParcelableArrayListExtra("images");
                // An album result without images_continue_add counts as true.
                continueAdd = data.getBooleanExtra("images_continue_add", true);
                // An empty or missing selection leaves finalImages as it was and fires no
                // callback.
                if (images != null && !images.isEmpty()) {
                    finalImages.clear();
                    for (Image image : images) {
                        finalImages.add(new FinalImage(image.name, image.path, image.size, image.width, image.height));
                    }
                    dealImage(finalImageCallback, continueAdd, dealImageConfig.cropImage);
                }
            } else if (requestCode == 203) {
                // The crop screen has already written to originalCropPath, so cropping is turned
                // off here and the flow moves on to compression, using the continueAdd saved
                // before the crop.
                dealImage(finalImageCallback, cropContinueAdd, false);
            } else if (requestCode == 22) {
                String imagePath = IPreferences.getInstance(activity).getStringData("path_key");
                File imageFile = !TextUtils.isEmpty(imagePath) ? new File(imagePath) : null;
                // No stored path, or no file on disk at that path, means no callback.
                if (imageFile != null && imageFile.exists()) {
                    FinalImage finalImage = new FinalImage(imageFile.getName(), imageFile.getPath());
                    finalImage.changeImageDefaultInfo(finalImage.originalPath);
                    finalImages.add(finalImage);
                    // Camera pictures always pass continueAdd true.
                    dealImage(finalImageCallback, true, dealImageConfig.cropImage);
                }
            }
        }
    }

    /**
     * Runs one of three branches, in this priority: crop (leaves the screen and comes back through
     * result 203), compress every image, or hand the list straight to the callback. Callers must
     * have put at least one image in finalImages first, since both the crop and the compression
     * start at index 0.
     */
    public final void dealImage(IFinalImage finalImageCallback, boolean continueAdd, boolean cropImage) {
        if (cropImage) {
            FinalImage finalImage = finalImages.get(0);
            // Output goes to the save-image folder as crop_<current millis>_<original name>, for
            // example crop_<millis>_a.jpg, so each crop gets a fresh file.
            File imageFile = new File(PathUtil.get().getSaveImagePath(activity) + "/crop_" + System.currentTimeMillis() + "_" + finalImage.name);
            Uri outputUri = ResourcesFlusher.getUriForFile(activity, imageFile);
            // Recorded before the crop starts so that compressImage later picks the cropped file
            // over the original.
            finalImage.originalCropPath = imageFile.getPath();
            Uri inputUri = ResourcesFlusher.getUriForFile(activity, new File(finalImage.originalPath));
            final CropImageOptions cropImageOptions = new CropImageOptions();
            cropImageOptions.guidelines = CropImageView.Guidelines.ON;
            cropImageOptions.outputUri = outputUri;
            cropImageOptions.autoZoomEnabled = true;
            // cropAsSquare wins over the configured ratio: with ratioX 16 and ratioY 9 the crop is
            // still 1:1 unless cropAsSquare is false; the ratio is fixed in both cases.
            if (dealImageConfig.cropAsSquare) {
                cropImageOptions.aspectRatioX = 1;
                cropImageOptions.aspectRatioY = 1;
                cropImageOptions.fixAspectRatio = true;
            } else {
                cropImageOptions.aspectRatioX = dealImageConfig.ratioX;
                cropImageOptions.aspectRatioY = dealImageConfig.ratioY;
                cropImageOptions.fixAspectRatio = true;
            }
            cropImageOptions.validate();
            Intent intent = new Intent();
            intent.setClass(activity, CropImageActivity.class);
            Bundle bundle = new Bundle();
            bundle.putParcelable("CROP_IMAGE_EXTRA_SOURCE", inputUri);
            bundle.putParcelable("CROP_IMAGE_EXTRA_OPTIONS", cropImageOptions);
            intent.putExtra("CROP_IMAGE_EXTRA_BUNDLE", bundle);
            cropContinueAdd = continueAdd;
            activity.startActivityForResult(intent, 203);
        } else if (dealImageConfig.compressImage) {
            compressImage(0, finalImages, finalImageCallback, continueAdd);
        } else {
            finalImageCallback.whenGetFinalImage(finalImages, continueAdd);
        }
    }

    /**
     * Compresses only finalImages[index]; the Luban callbacks call compressed, which starts the
     * next index, so images are done one at a time in list order. The source is originalCropPath
     * when a crop set it, otherwise originalPath.
     */
    public final void compressImage(final int index, final List<FinalImage> finalImages, final IFinalImage finalImageCallback, final boolean continueAdd) {
        String compressImagePath = TextUtils.isEmpty(finalImages.get(index).originalCropPath) ? finalImages.get(index).originalPath : finalImages.get(index).originalCropPath;
        File file = new File(compressImagePath);
        Luban.Builder builder = Luban.with(activity)
                .load(file)
                .ignoreBy(bypassSize)
                .filter(new CompressionPredicate() {
                    @Override
                    public boolean apply(String path) {
                        // Returning false skips compression for empty paths and for GIFs, matched
                        // on the lower-cased name, so a.GIF is skipped too.
                        return !(TextUtils.isEmpty(path) || path.toLowerCase().endsWith(".gif"));
                    }
                });
        l.isMIMETypeMatched(file, "image/png");
        builder.setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onSuccess(File file) {
                        // The compressed file's path is kept so the following step reads the new
                        // file.
                        finalImages.get(index).compressPath = file.getPath();
                        compressed(index, finalImages, finalImageCallback, continueAdd);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Not compressed: the cropped or original file is handed back instead.
                        compressed(index, finalImages, finalImageCallback, continueAdd);
                    }
                }).launch();
    }

    /**
     * One image is done: its size and dimensions are read again from the file handed back (a crop or
     * compression changes them), then the next image is compressed, or the callback gets them all.
     */
    void compressed(int index, List<FinalImage> finalImages, IFinalImage finalImageCallback, boolean continueAdd) {
        FinalImage finalImage = finalImages.get(index);
        finalImage.changeImageDefaultInfo(finalImage.getCompressPath());
        // Stops at the last index: with 3 images, indexes 0, 1 and 2 are compressed, and the
        // callback fires once after index 2 with the whole list.
        if (index + 1 < finalImages.size()) {
            compressImage(index + 1, finalImages, finalImageCallback, continueAdd);
        } else {
            finalImageCallback.whenGetFinalImage(finalImages, continueAdd);
        }
    }

    /**
     * A picture that a screen's own album or camera request brought back (the chat's tiles): it is
     * cropped and compressed as configured, then handed to the callback.
     */
    public void dealPicture(String path, IFinalImage finalImageCallback) {
        // Drops any earlier pictures so this path is the only one processed; the callback always
        // gets continueAdd true.
        finalImages.clear();
        FinalImage finalImage = new FinalImage(new File(path).getName(), path);
        finalImage.changeImageDefaultInfo(path);
        finalImages.add(finalImage);
        dealImage(finalImageCallback, true, dealImageConfig.cropImage);
    }

}

/*
 * Shows an image file in a zoomable GestureImageView. GIFs go through Glide; other images are
 * decoded, scaled down when they reach the GL maximum texture size, and optionally rotated from
 * EXIF. When isShowRaw is set and the image was scaled down, a button swaps in a LargeImageView
 * that decodes the full file. As a DraggableItem, it allows an outer drag only at the fitted zoom
 * and y recorded in defaultZoom and defaultY, or, after switching to the large view, only when
 * that view is scrolled to its top.
 */
package com.garsafen.glesacceptableimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.opengl.EGL14;
import android.opengl.GLES10;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alexvasilkov.gestures.GestureController;
import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.State;
import com.alexvasilkov.gestures.views.GestureImageView;
import com.bumptech.glide.Glide;
import com.shizhefei.view.largeimage.LargeImageView;
import com.shizhefei.view.largeimage.factory.FileBitmapDecoderFactory;
import com.xiaomi.push.service.l;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * 主要功能：显示清晰度可接受的图片
 */
public class GLESAcceptableView extends FrameLayout implements DraggableItem {

    public GestureImageView gestureImageView;
    public LargeImageView largeImageView;
    /**
     * Must be set before withImageResource for the full-size button to be offered.
     */
    public boolean isShowRaw = false;
    public final RectF rectF = new RectF();
    /**
     * Fitted zoom, rounded up to 2 decimals, against which canScale compares the current zoom.
     */
    public float defaultZoom = 1;
    /**
     * Fitted y; canScale also accepts y equal to 0.
     */
    public float defaultY    = 0;
    public TextView btn_raw;

    @Override
    public boolean canScale() {
        // Allowed only at the zoom and y saved when the image was fitted. Zoom is rounded up to 2
        // decimals on both sides, so 0.5432 and 0.5401 both match 0.55.
        if (gestureImageView.getVisibility() == View.VISIBLE) {
            // 比较误差
            State state = gestureImageView.getController().getState();
            gestureImageView.getController().getStateController().getMovementArea(state, rectF);
            BigDecimal b = new BigDecimal(state.getZoom());
            float currentZoom = b.setScale(2, BigDecimal.ROUND_UP).floatValue();
            // Both y tests are exact float comparisons, so even a small pan disables the drag.
            boolean isAppropriate =
                    (defaultY == state.getY() || 0 == state.getY()) && currentZoom == defaultZoom;

            return isAppropriate;
        } else {
            // 判断是否顶部
            boolean isTop = largeImageView.getScrollY() == 0;
            // Full-size mode: the drag is allowed only when scrolled to the very top.
            return isTop;
        }
    }

    public GLESAcceptableView(Context context) {
        super(context);

        // Inflating with this as parent attaches the layout's children to this view, so the
        // lookups below find them.
        View view = inflate(getContext(), R.layout.view_accpetable_image, this);
        btn_raw = view.findViewById(R.id.btn_acceptable_raw);
        gestureImageView = view.findViewById(R.id.iv_acceptable);
        Settings settings = gestureImageView.getController().getSettings();
        // Limits zoom to 10×, double tap to 6×, and overzoom to 1.5 beyond the limit. The image is
        // fitted to the width, and rotation snaps to 90-degree steps.
        settings.setMaxZoom(10f) // 缩放范围
                .setDoubleTapZoom(6f)
                .setOverzoomFactor(1.5f)
                .setFillViewport(true) // 填充整个屏幕宽度
                .setFitMethod(Settings.Fit.HORIZONTAL)
                .setRotationEnabled(true) // 可以旋转
                .setRestrictRotation(true); // 限制旋转到 90 度
        largeImageView = view.findViewById(R.id.iv_acceptable_raw);
        // The baseline is taken again each time the image is fitted, as a GIF arrives from Glide
        // after withImageResource returns.
        gestureImageView.getController().addOnStateChangeListener(new GestureController.OnStateChangeListener() {
            @Override
            public void onStateChanged(State state) {
            }

            @Override
            public void onStateReset(State oldState, State newState) {
                // Uses the same rounding as canScale so that the equality test there can match.
                defaultZoom = new BigDecimal(newState.getZoom()).setScale(2, BigDecimal.ROUND_UP).floatValue();
                defaultY = newState.getY();
            }
        });
        largeImageView.setCriticalScaleValueHook(new LargeImageView.CriticalScaleValueHook() {
        });
    }

    /**
     * 加载图片文件
     *
     * @param file 图片文件
     */
    public void withImageResource(final File file) {
        // 首先判断是否是gif
        boolean isRawAvailable;
        // GIFs are never offered in full size; Glide loads them into the gesture view.
        if (l.isMIMETypeMatched(file, "image/gif")) {
            isRawAvailable = false;
            Glide.with(getContext()).asGif().load(file).into(gestureImageView);
        } else {

            String pathname = file.getPath();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // First pass reads only the dimensions into outWidth and outHeight, without allocating
            // pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(pathname, options);
            // 获取 GL 最大纹理尺寸
            int[] textureSize = new int[1];
            // Below API 21 the limit is queried from GLES directly. From 21 on, a temporary EGL
            // context is created on a 64×64 pbuffer, queried, and then torn down in reverse order
            // of creation.
            if (Build.VERSION.SDK_INT < 21) {
                GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, textureSize, 0);
            } else {
                // 创建临时 EGL 上下文后再查询
                EGL10 egl = (EGL10)EGLContext.getEGL();
                EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                int[] version = new int[2];
                egl.eglInitialize(display, version);

                int[] configAttributes = {
                        EGL10.EGL_COLOR_BUFFER_TYPE, EGL10.EGL_RGB_BUFFER,
                        EGL10.EGL_LEVEL, 0,
                        EGL10.EGL_SURFACE_TYPE, EGL10.EGL_PBUFFER_BIT,
                        EGL10.EGL_NONE
                };

                EGLConfig[] configs = new EGLConfig[1];
                int[] numConfig = new int[1];
                egl.eglChooseConfig(display, configAttributes, configs, 1, numConfig);
                EGLConfig config = configs[0];

                int[] surfaceAttributes = {
                        EGL10.EGL_WIDTH, 64,
                        EGL10.EGL_HEIGHT, 64,
                        EGL10.EGL_NONE
                };

                EGLSurface surface = egl.eglCreatePbufferSurface(display, config, surfaceAttributes);

                // Requests an OpenGL ES 1 context to match the GLES10 query.
                int[] contextAttributes = {
                        EGL14.EGL_CONTEXT_CLIENT_VERSION, 1,
                        EGL10.EGL_NONE
                };

                EGLContext eglContext = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttributes);
                egl.eglMakeCurrent(display, surface, surface, eglContext);

                GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE, textureSize, 0);

                egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                egl.eglDestroySurface(display, surface);
                egl.eglDestroyContext(display, eglContext);
                egl.eglTerminate(display);
            }
            // Width and height limits are all the same texture size, so the bound is square.
            int texMaxSize = textureSize[0];
            int commonRawWidth = texMaxSize;
            float sampleRawWidth = (float) commonRawWidth;
            float sampleRawHeight = (float) commonRawWidth;
            int defaultWidth = commonRawWidth;
            int defaultHeight = commonRawWidth;
            // At or above the limit, the sample size is the larger of the two ratios rounded up,
            // then raised to a power of two. With a limit of 4096, an 8192×12288 image gives
            // widthRatio 2 and heightRatio 3, so inSampleSize is 4.
            if (options.outHeight >= sampleRawHeight || options.outWidth >= sampleRawWidth) {
                // Because the test uses >=, an image exactly at the limit, such as 4096×3000 with
                // a limit of 4096, gets ratios of 1 and a sample size of 1, yet still counts as
                // having a full-size version.
                isRawAvailable = true;
                int heightRatio = (int) Math.ceil((float) options.outHeight / (float) defaultHeight);
                int widthRatio = (int) Math.ceil((float) options.outWidth / (float) defaultWidth);
                int ratio = heightRatio > widthRatio ? heightRatio : widthRatio;
                // Example: a ratio of 5 has highestOneBit 4, which differs from 5, so the sample
                // size becomes 8. A ratio already a power of two, such as 4, is kept.
                options.inSampleSize = Integer.highestOneBit(ratio) == ratio ? ratio : Integer.highestOneBit(ratio) << 1;
            } else {
                isRawAvailable = false;
                // no need to sample
            }
            options.inJustDecodeBounds = false;
            options.inPurgeable = true;
            // Second pass decodes the pixels using the sample size chosen above, if one was set.
            Bitmap bitmap = BitmapFactory.decodeFile(pathname, options);
            //三星手机要对图片进行旋转
            if ("Samsung".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
                int digree = 0;
                ExifInterface exif;
                try {
                    exif = new ExifInterface(pathname);
                    int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    switch (ori) {
                        case ExifInterface.ORIENTATION_ROTATE_90:
                        // Mirrored orientations map to the same angle as the matching rotation, so
                        // only a rotation is applied and no flip.
                        case ExifInterface.ORIENTATION_TRANSPOSE:
                            digree = 90;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_180:
                        case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                            digree = 180;
                            break;
                        case ExifInterface.ORIENTATION_ROTATE_270:
                        case ExifInterface.ORIENTATION_TRANSVERSE:
                            digree = 270;
                            break;
                        default:
                            digree = 0;
                            break;
                    }
                } catch (IOException e) {
                    // An unreadable EXIF leaves digree at 0, so the bitmap is shown unrotated.
                    e.printStackTrace();
                }
                if (digree != 0) {
                    try {
                        Matrix m = new Matrix();
                        m.setRotate(digree); // 旋转angle度
                        // If rotation throws, the unrotated bitmap is kept.
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);// 从新生成图片
                    } catch (Exception e) {
                    }
                }
            }
            // six. 长图处理（判断条件，设置）
            DisplayMetrics metrics = new DisplayMetrics();
            // getDisplay() is non-null only while the view is attached, so this path needs an
            // attached view.
            getDisplay().getMetrics(metrics);
            // 高度达到屏幕高度三倍以上才认作长图
            if (metrics.heightPixels * 3 <= bitmap.getHeight()) {
                // 长图：顶部水平居中
                gestureImageView.getController().getSettings()
                        .setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            }
            gestureImageView.setImageBitmap(bitmap);
        }
        // The full-size button is offered only when isShowRaw is set and a non-GIF image reached
        // the texture limit.
        if (isShowRaw && isRawAvailable) {
            btn_raw.setVisibility(VISIBLE);
            btn_raw.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The large view decodes straight from the file, without the sampling applied
                    // above, and replaces the gesture view and the button.
                    largeImageView.setImage(new FileBitmapDecoderFactory(file));
                    largeImageView.setVisibility(View.VISIBLE);
                    gestureImageView.setVisibility(View.GONE);
                    btn_raw.setVisibility(View.GONE);
                }
            });
        }
        // Records the fitted baseline right after the image is set, with the same 2-decimal
        // rounding used by canScale.
        BigDecimal bb = new BigDecimal(gestureImageView.getController().getState().getZoom());
        defaultZoom = bb.setScale(2, BigDecimal.ROUND_UP).floatValue();
        defaultY = gestureImageView.getController().getState().getY();
    }

}

/*
 * Video message row. It shows the clip's duration, sizes the thumbnail view from the video's
 * dimensions within bounds based on screen width, and loads the thumbnail with rounded corners.
 * The image source comes from loadFilePath, which subclasses can override; ChatRowReceiveVideo,
 * for example, returns the file URL.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvimex.appbase.imageloader.ImageLoadBuilder;
import com.calvimex.appbase.imageloader.ImageLoaderUtil;
import com.calvimex.appbase.utils.ScreenInfo;
import com.calvimex.chatbase.R;
import com.calvimex.chatbase.bean.FileInfoBean;
import com.hyphenate.util.DateUtils;

public class ChatRowVideo extends ChatRowBaseFile {
    public TextView chat_list_msg_video_duration_tv;
    public ImageView file_share_icon_iv;
    public ImageView file_share_send_stop_iv;

    public ChatRowVideo(Context context) {
        super(context);
    }

    public ChatRowVideo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_row_layout_sent_video;
    }

    @Override
    public void initView() {
        file_share_icon_iv = findViewById(R.id.chat_list_msg_image_iv);
        file_share_send_stop_iv = findViewById(R.id.file_share_send_stop_iv);
        chat_list_msg_video_duration_tv = findViewById(R.id.chat_list_msg_video_duration_tv);
    }

    @Override
    public void sendFileProcess(long prProcess,long totalProcess) {
    }

    @Override
    public void showViewData() {
        ImageLoadBuilder imageLoadBuilder = new ImageLoadBuilder();
        FileInfoBean fileInfoBean = mChatInfoObj.getFileInfoBean();
        // All binding is skipped when the message has no FileInfoBean. The duration is multiplied
        // by 1000, so it is treated as seconds and passed to DateUtils.toTime in milliseconds.
        if (null != fileInfoBean) {
            //显示视频播放时间
            String time = DateUtils.toTime(fileInfoBean.getDuration() * 1000);
            chat_list_msg_video_duration_tv.setText(time);

            //加载图片
            String imgUrl = loadFilePath(fileInfoBean);

            // Floats are used so that the aspect-ratio scaling below keeps its fractions until the
            // final rounding.
            float imgWidth = fileInfoBean.getWidth();
            float imgHeight = fileInfoBean.getHeight();
            int[] imgSize = new int[]{0, 0};
            // Scaling happens only when both dimensions are known. Otherwise they fall through to
            // the default dimens below.
            if (imgWidth > 0 && imgHeight > 0) {
                // The longer side is clamped between one sixth and two fifths of the screen width.
                // On a 1080px-wide screen that gives min 180 and max 432.
                int maxWidth = ScreenInfo.screenWidth * 2 / 5;
                int minWidth = ScreenInfo.screenWidth / 6;
                // For landscape or square videos, the width is clamped and the height scales with
                // it. For example, 1920x1080 becomes 432x243. Widths already between the two
                // bounds stay unchanged.
                if (imgWidth >= imgHeight) {
                    if (imgWidth >= maxWidth) {
                        imgHeight = imgHeight / imgWidth * maxWidth;
                        imgWidth = maxWidth;
                    } else if (imgWidth < minWidth) {
                        imgHeight = imgHeight / imgWidth * minWidth;
                        imgWidth = minWidth;
                    }
                } else {
                    // For portrait videos, the height is the clamped side. For example, 90x160
                    // with min 180 becomes 101.25x180, which rounds to 101x180. The shorter side
                    // is never clamped on its own.
                    if (imgHeight >= maxWidth) {
                        imgWidth = imgWidth / imgHeight * maxWidth;
                        imgHeight = maxWidth;
                    } else if (imgHeight < minWidth) {
                        imgWidth = imgWidth / imgHeight * minWidth;
                        imgHeight = minWidth;
                    }
                }
            }

            // A non-positive size can only come from missing metadata, because the scaling above
            // keeps positive values positive. Each side falls back to its own default dimen.
            if (imgWidth <= 0) {
                imgWidth = (int) (getContext().getResources().getDimension(R.dimen.default_video_width) + 0.5);
            }
            if (imgHeight <= 0) {
                imgHeight = (int) (getContext().getResources().getDimension(R.dimen.default_video_height) + 0.5);
            }
            // Adding 0.5 before the int cast rounds to the nearest pixel; for example, 101.25
            // becomes 101.
            imgSize[0] = (int) (imgWidth + 0.5);
            imgSize[1] = (int) (imgHeight + 0.5);

            ViewGroup.LayoutParams params;
            // The view is resized before loading, so its final size is fixed. The same size is
            // passed to the loader as overWidth and overHeight.
            params = file_share_icon_iv.getLayoutParams();
            params.width = imgSize[0];
            params.height = imgSize[1];
            file_share_icon_iv.setLayoutParams(params);
            //加载图片
            imageLoadBuilder.context = getContext();
            imageLoadBuilder.imgView = file_share_icon_iv;
            imageLoadBuilder.loadObj = imgUrl;
            imageLoadBuilder.overWidth = imgSize[0];
            imageLoadBuilder.overHeight = imgSize[1];
            ImageLoaderUtil.getInstance().loadCorners(imageLoadBuilder);
        }

    }
}

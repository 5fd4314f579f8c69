/*
 * Draws an image message at a size derived from the image's stored dimensions and the screen
 * width, then loads it through loadFilePath, from the local file if it exists, else the remote
 * URL. All work is posted to the UI thread, so the context must be an Activity. Upload progress is
 * not shown here because sendFileProcess does nothing.
 */
package com.calvimex.chatbase.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvimex.appbase.imageloader.ImageLoadBuilder;
import com.calvimex.appbase.imageloader.ImageLoaderUtil;
import com.calvimex.appbase.utils.ScreenInfo;
import com.calvimex.chatbase.R;
import com.calvimex.chatbase.bean.FileInfoBean;

public class ChatRowImage extends ChatRowBaseFile {

    public ImageView chat_image_iv;


    public ChatRowImage(Context context) {
        super(context);
    }

    public ChatRowImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public void initView() {
        chat_image_iv = findViewById(R.id.chat_image_iv);
    }

    @Override
    public void showViewData() {
        ((Activity) getContext()).runOnUiThread(() -> {
            ImageLoadBuilder builder = new ImageLoadBuilder();
            FileInfoBean fileInfoBean = mChatInfoObj.getFileInfoBean();
            if (fileInfoBean != null) {
                float width = fileInfoBean.getWidth();
                float height = fileInfoBean.getHeight();
                int[] imageSize = new int[2];
                // The longer side is clamped between screenWidth/6 and 2*screenWidth/5 and the
                // other side scaled to keep the ratio. On a 1080 px screen the limits are 180 and
                // 432: 1000x500 becomes 432x216, 100x50 becomes 180x90 and 300x200 is kept.
                if ((width > 0) && (height > 0)) {
                    int picMinLinm = ScreenInfo.screenWidth / 6;
                    int picMaxLinm = (ScreenInfo.screenWidth * 2) / 5;
                    if (width >= height) {
                        if (width >= picMaxLinm) {
                            height = (height / width) * picMaxLinm;
                            width = picMaxLinm;
                        } else if (width < picMinLinm) {
                            height = (height / width) * picMinLinm;
                            width = picMinLinm;
                        }
                    } else {
                        if (height >= picMaxLinm) {
                            width = (width / height) * picMaxLinm;
                            height = picMaxLinm;
                        } else if (height < picMinLinm) {
                            width = (width / height) * picMinLinm;
                            height = picMinLinm;
                        }
                    }
                }

                // Fall back to the default size when the image size is unknown.
                if (width <= 0) {
                    width = (int) (getContext().getResources().getDimension(R.dimen.default_picture_width) + 0.5);
                }
                if (height <= 0) {
                    height = (int) (getContext().getResources().getDimension(R.dimen.default_picture_height) + 0.5);
                }
                // Rounds to the nearest pixel; the same size goes to the view's layout params and
                // to the loader as overWidth and overHeight.
                imageSize[0] = (int) (width + 0.5);
                imageSize[1] = (int) (height + 0.5);
                ViewGroup.LayoutParams layoutParams = chat_image_iv.getLayoutParams();
                layoutParams.height = imageSize[1];
                layoutParams.width = imageSize[0];
                chat_image_iv.setLayoutParams(layoutParams);
                builder.overWidth = imageSize[0];
                builder.overHeight = imageSize[1];
                builder.context = getContext();
                builder.imgView = chat_image_iv;
                builder.loadObj = loadFilePath(fileInfoBean);
                ImageLoaderUtil.getInstance().loadCorners(builder);
            }
        });

    }

    @Override
    public void sendFileProcess(long length, long totalLength) {

    }


    @Override
    public int getLayoutId() {
        return R.layout.chat_row_layout_sent_image;
    }

}

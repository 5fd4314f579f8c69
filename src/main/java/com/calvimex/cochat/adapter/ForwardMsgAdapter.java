/*
 * Shows a list of forwarded chat messages in a RecyclerView, picking a row layout and view holder
 * from each item's forward message type. Every holder extends a base holder that fills in the
 * sender name, timestamp and rounded avatar, and hides the avatar when the item before it in the
 * adapter's data list has the same account. Each subclass then fills its own content: emoji-styled
 * text, file name and size with an icon, a downloaded image sized against the screen width, a
 * first-frame video thumbnail made on an IO thread and cached on disk, an address, or a nested
 * forwarded record parsed from JSON. Holders read the adapter's mData and context directly, so the
 * position passed to bindData must index into that same list.
 */
package com.calvimex.cochat.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.MediaMetadataRetriever;
import com.calvimex.cochat.util.ResourcesFlusher;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvimex.appbase.adapter.BaseRvViewHolder;
import com.calvimex.appbase.adapter.SimpleRvAdapter;
import com.calvimex.appbase.imageloader.ImageLoadBuilder;
import com.calvimex.appbase.imageloader.ImageLoaderUtil;
import com.calvimex.appbase.utils.FileTypeUtils;
import com.calvimex.appbase.utils.JsonUtil;
import com.calvimex.appbase.utils.PathUtil;
import com.calvimex.appbase.utils.ScreenInfo;
import com.calvimex.chatbase.bean.forwardMsgBean.AnalysisForwardMsgBean;
import com.calvimex.chatbase.bean.forwardMsgBean.MsgForwardBean;
import com.calvimex.chatbase.emoji.ExpressionManager;
import com.smartcloud.cochat.R;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Date;
import java.util.HashMap;

/**
 * Adapter over AnalysisForwardMsgBean items; the view type of each row is the item's own forward
 * message type.
 */
public class ForwardMsgAdapter extends SimpleRvAdapter<AnalysisForwardMsgBean> {

    public ForwardMsgAdapter(Activity activity) {
        super(activity);
    }

    @Override
    public int getItemViewType(int i) {
        // The message type is returned unchanged, so the switch in onCreateViewHolder keys on the
        // same numbers that the holders later branch on.
        return mData.get(i)
                .getForwardMsgType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Types -1, 1, 3, 7 and 8 share the plain text layout, while 2, 4, 5, 6 and 9 each get a
        // dedicated layout and holder.
        switch (viewType) {
            case -1:
            case 1:
            case 3:
            case 7:
            case 8:
                return new RvTextViewHolder(getRootView(viewGroup, R.layout.item_msg_forward_text));

            case 2:
                return new RvImageViewHolder(
                        getRootView(viewGroup, R.layout.item_msg_forward_image));

            case 4:
                return new RvVideoViewHolder(
                        getRootView(viewGroup, R.layout.item_msg_forward_video));

            case 5:
                return new RvFileViewHolder(getRootView(viewGroup, R.layout.item_msg_forward_file));

            case 6:
                return new RvLocationViewHolder(
                        getRootView(viewGroup, R.layout.item_msg_forward_locaiton));

            case 9:
                return new RvForwardMsgViewHolder(
                        getRootView(viewGroup, R.layout.item_msg_forward_forward_record));

            // Any other type also gets the text layout; for example, type 10 reaches
            // RvTextViewHolder, whose default branch shows the not-supported message string.
            default:
                return new RvTextViewHolder(getRootView(viewGroup, R.layout.item_msg_forward_text));

        }
    }


    /**
     * Base holder for every row; it binds the sender fields that all layouts share, so each of the
     * layouts is expected to contain these three view ids.
     */
    public class BaseForwardRvViewHolder extends BaseRvViewHolder<AnalysisForwardMsgBean> {

        public TextView forward_msg_nickname_tv;

        public ImageView forward_msg_avatar_iv;

        public TextView forward_msg_time_tv;

        public BaseForwardRvViewHolder(View itemView) {
            super(itemView);
            forward_msg_nickname_tv = findView(R.id.forward_msg_nickname_tv);
            forward_msg_avatar_iv = findView(R.id.forward_msg_avatar_iv);
            forward_msg_time_tv = findView(R.id.forward_msg_time_tv);
        }

        /**
         * Subclasses call this first and then bind their own content, so every row shows the
         * sender data before its type-specific part.
         */
        public void bindData(AnalysisForwardMsgBean forwardMsg, int position) {
            forward_msg_nickname_tv.setText(forwardMsg.getName());
            // The message time is passed to Date as milliseconds since the epoch and then
            // formatted by the helper.
            forward_msg_time_tv.setText(ResourcesFlusher.getTimestampString(new Date(forwardMsg.getMsgTime())));
            ImageLoadBuilder imageLoadBuilder = new ImageLoadBuilder();
            imageLoadBuilder.context = context;
            imageLoadBuilder.imgView = forward_msg_avatar_iv;
            imageLoadBuilder.loadObj = forwardMsg.getAvatar();
            ImageLoaderUtil.getInstance()
                    .loadCorners(imageLoadBuilder);
            // Consecutive messages from the same sender show the avatar only once
            forward_msg_avatar_iv.setVisibility(View.VISIBLE);
            // Visibility is reset just before this because recycled holders may still be INVISIBLE
            // from an earlier row; position 0 has no predecessor, so its avatar always stays
            // visible.
            if (position > 0) {
                String lastAccount = mData.get(position - 1)
                        .getEaseAccount();
                // Example: if the items at positions 3 and 4 share an account, row 4 hides its
                // avatar; INVISIBLE rather than GONE keeps the space, so the message columns stay
                // aligned.
                if (lastAccount.equals(forwardMsg.getEaseAccount())) {
                    forward_msg_avatar_iv.setVisibility(View.INVISIBLE);
                } else {
                    forward_msg_avatar_iv.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public class RvTextViewHolder extends BaseForwardRvViewHolder {

        public TextView forward_msg_content_tv;

        public RvTextViewHolder(View itemView) {
            super(itemView);
            forward_msg_content_tv = findView(R.id.forward_msg_content_tv);
        }

        @Override
        public void bindData(AnalysisForwardMsgBean data, int position) {
            // The cast does not change the type; it only gives the bean a final local name.
            final AnalysisForwardMsgBean forwardMsg = (AnalysisForwardMsgBean) data;
            super.bindData(forwardMsg, position);
            final int conType = forwardMsg.getForwardMsgType();
            // Only type 1 parses its content for emoji spans; the other listed types show the
            // bean's prepared summary text instead.
            switch (conType) {
                case 1:
                    forward_msg_content_tv.setText(ExpressionManager.getInstance()
                            .getSpannedMedium(forwardMsg.getContent(), context));
                    return;
                case 3:
                case 7:
                case 8:
                case 9:
                case -1:
                    forward_msg_content_tv.setText(forwardMsg.getForwardMsgTypeContent());
                    return;
                default:
                    forward_msg_content_tv.setText(context.getString(R.string.not_support_msg_type));
                    return;
            }
        }

    }

    /**
     * Row for a file message: name, human-readable size and a type icon.
     */
    public class RvFileViewHolder extends BaseForwardRvViewHolder {

        public ImageView forward_msg_file_iv;

        public TextView forward_msg_file_name_tv;

        public TextView forward_msg_file_size_tv;

        public RvFileViewHolder(View itemView) {
            super(itemView);
            forward_msg_file_iv = findView(R.id.forward_msg_file_iv);
            forward_msg_file_name_tv = findView(R.id.forward_msg_file_name_tv);
            forward_msg_file_size_tv = findView(R.id.forward_msg_file_size_tv);
        }

        @Override
        public void bindData(AnalysisForwardMsgBean o, int position) {
            AnalysisForwardMsgBean fileBean = (AnalysisForwardMsgBean) o;
            super.bindData(fileBean, position);
            forward_msg_file_name_tv.setText(fileBean.getFileName());
            // The size is formatted from the bean's raw file size, and the icon is chosen from the
            // file name.
            forward_msg_file_size_tv.setText(PathUtil.getFormatSize(fileBean.getFileSize()));
            ImageLoaderUtil.getInstance()
                    .loadImageNormal(context, forward_msg_file_iv,
                            FileTypeUtils.getFileTypeIconWith(fileBean.getFileName()));
        }

    }

    /**
     * Row for an image message; it sizes the view to the image's aspect ratio before showing it.
     */
    public class RvImageViewHolder extends BaseForwardRvViewHolder {

        public ImageView forward_msg_image_iv;

        /**
         * Holds the builder of the latest bind, so a download that finishes after the holder was
         * rebound can be recognised and ignored.
         */
        private ImageLoadBuilder currentImageLoad;

        public RvImageViewHolder(View itemView) {
            super(itemView);
            forward_msg_image_iv = findView(R.id.forward_msg_image_iv);
        }

        @Override
        public void bindData(AnalysisForwardMsgBean o, int position) {
            AnalysisForwardMsgBean imageBean = (AnalysisForwardMsgBean) o;
            super.bindData(imageBean, position);
            final ImageLoadBuilder imageLoadBuilder = new ImageLoadBuilder();
            // Recorded before the load starts so that the identity check in the callback compares
            // against this exact bind.
            currentImageLoad = imageLoadBuilder;
            imageLoadBuilder.context = context;
            imageLoadBuilder.loadObj = imageBean.getImageUrl();
            // The builder has no image view set; the image arrives as a local file through the
            // listener, and the view is sized and filled by hand.
            ImageLoaderUtil.getInstance()
                    .loadRawAsFile(imageLoadBuilder, new RequestListener<File>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide; the image view
                            // keeps whatever it showed before.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                            if (resource != null) {
                                // Work on the view is posted to its message queue so that layout
                                // changes and setImageBitmap run on the UI thread.
                                forward_msg_image_iv.post(() -> {
                                    // A mismatch means the holder was rebound to another item
                                    // while loading, so this stale file must not replace the newer
                                    // image.
                                    if (currentImageLoad != imageLoadBuilder) {
                                        return;
                                    }
                                    // decodeFile returns null for files it cannot decode, and in
                                    // that case the row is left unchanged.
                                    Bitmap bitmap = BitmapFactory.decodeFile(resource.getPath());
                                    if (bitmap == null) {
                                        return;
                                    }
                                    int[] wAH = calculatePicture(bitmap.getWidth(), bitmap.getHeight());
                                    ViewGroup.LayoutParams params = forward_msg_image_iv.getLayoutParams();
                                    params.height = wAH[1];
                                    params.width = wAH[0];
                                    forward_msg_image_iv.setLayoutParams(params);
                                    forward_msg_image_iv.setImageBitmap(bitmap);
                                });
                            }
                            // Returning false lets Glide also pass the file to its own target
                            // after this callback.
                            return false;
                        }
                    });
        }

        // Scales the longer side to between half and two thirds of the screen width
        private int[] calculatePicture(float width, float height) {
            // Worked example with a 1080 px screen: miniW is 540 and miniH is 720. A 2000x1000
            // image becomes 720x360, a 300x200 image becomes 540x360, a 600x400 image stays as it
            // is, and a 400x1600 portrait image becomes 180x720.
            int[] result = new int[2];
            if (width > 0 && height > 0) {
                int miniW = ScreenInfo.screenWidth / 2;
                int miniH = ScreenInfo.screenWidth * 2 / 3;
                if (width >= height) {
                    if (width >= miniH) {
                        height = height / width * miniH;
                        width = miniH;
                    } else if (width < miniW) {
                        height = height / width * miniW;
                        width = miniW;
                    }
                } else {
                    if (height >= miniH) {
                        width = width / height * miniH;
                        height = miniH;
                    } else if (height < miniW) {
                        width = width / height * miniW;
                        height = miniW;
                    }
                }
            }
            // A non-positive size, which only happens when the decoded bitmap reported zero, falls
            // back to the default dimension resources.
            if (width <= 0) {
                width = (int) (context.getResources()
                        .getDimension(R.dimen.default_picture_width) + 0.5);
            }

            if (height <= 0) {
                height = (int) (context.getResources()
                        .getDimension(R.dimen.default_picture_height) + 0.5);
            }
            // Adding 0.5 before the int cast rounds positive values to the nearest pixel.
            result[0] = (int) (width + 0.5);
            result[1] = (int) (height + 0.5);
            return result;
        }
    }

    /**
     * Row for a video message; it shows a cached thumbnail or builds one from the video's first
     * frame.
     */
    public class RvVideoViewHolder extends BaseForwardRvViewHolder {

        public ImageView forward_msg_video_iv;

        /**
         * The pending thumbnail job for the current bind, kept so that it can be cancelled when
         * the holder is reused.
         */
        private Disposable thumbnailDisposable;

        public RvVideoViewHolder(View itemView) {
            super(itemView);
            forward_msg_video_iv = findView(R.id.forward_msg_video_iv);
        }

        @Override
        public void bindData(AnalysisForwardMsgBean o, int position) {
            final AnalysisForwardMsgBean videoBean = (AnalysisForwardMsgBean) o;
            super.bindData(videoBean, position);
            // Cancels the previous item's job so that its bitmap cannot land in this recycled row
            // later.
            if (thumbnailDisposable != null) {
                thumbnailDisposable.dispose();
            }
            // The cache file name is the MD5 of the video URL inside the image save directory; the
            // background job writes the thumbnail to this same path.
            String localPath =
                    PathUtil.get().getSaveImagePath(context) + ResourcesFlusher.MD5(videoBean.getVideoUrl());
            File file = new File(localPath);
            final String mUri = videoBean.getVideoUrl();
            // A cached thumbnail skips frame extraction entirely and is loaded like any image
            // file.
            if (file.exists()) {
                ImageLoaderUtil.getInstance().loadImageNormal(context, forward_msg_video_iv, localPath);
            } else {
                ImageView img = forward_msg_video_iv;
                if (mUri != null) {
                    // Frame extraction and disk writing run on the IO scheduler, and the resulting
                    // bitmap is delivered on the Android main thread.
                    thumbnailDisposable = Observable.just(mUri).flatMap(new Function<String, ObservableSource<Bitmap>>() {
                        @Override
                        public ObservableSource<Bitmap> apply(String url) throws Exception {
                            // Take the first frame, round its corners and cache it as the thumbnail
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            try {
                                // The map-taking overload is used so that a network URL can be
                                // read; the map adds no request headers.
                                retriever.setDataSource(mUri, new HashMap<String, String>());
                                // With no arguments the retriever picks a representative frame
                                // itself; the result can be null, and in that case no thumbnail is
                                // emitted.
                                Bitmap bitmap = retriever.getFrameAtTime();
                                if (null != bitmap) {
                                    Bitmap roundBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                    if (roundBitmap == null) {
                                        roundBitmap = Bitmap.createBitmap(bitmap.getWidth(),
                                                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                    }
                                    Canvas canvas = new Canvas(roundBitmap);
                                    Paint paint = new Paint();
                                    paint.setShader(new BitmapShader(bitmap, BitmapShader.TileMode.CLAMP,
                                            BitmapShader.TileMode.CLAMP));
                                    paint.setAntiAlias(true);
                                    RectF rect = new RectF(0.0f, 0.0f, bitmap.getWidth(), bitmap.getHeight());
                                    // The radius is 4 times the display density truncated to an
                                    // int; for example, a density of 2.75 gives 4 × 2 = 8 px.
                                    float roundPx = 4 * (int) Resources.getSystem().getDisplayMetrics().density;
                                    // The clamped shader paints the source frame only inside the
                                    // rounded rectangle, so the corners of the ARGB_8888 bitmap
                                    // stay transparent.
                                    canvas.drawRoundRect(rect, roundPx, roundPx, paint);
                                    // Saving under the hashed URL lets later binds of the same
                                    // video take the cached-file branch instead.
                                    ResourcesFlusher.saveBitmap(roundBitmap, PathUtil.get()
                                            .getSaveImagePath(context) + ResourcesFlusher.MD5(mUri));
                                    return Observable.just(roundBitmap);
                                }
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } finally {
                                // The retriever is released on every path, including after an
                                // early return with the bitmap.
                                retriever.release();
                            }
                            // An empty observable completes without emitting, so the image view
                            // keeps its current content.
                            return Observable.empty();
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(bitmap -> {
                                img.setImageBitmap(bitmap);
                            }, Throwable::printStackTrace);
                }
            }
        }
    }

    /**
     * Row for a location message; it shows only the address text.
     */
    public class RvLocationViewHolder extends BaseForwardRvViewHolder {

        public TextView forward_msg_location_tv;

        public RvLocationViewHolder(View itemView) {
            super(itemView);
            forward_msg_location_tv = findView(R.id.forward_msg_location_tv);
        }

        @Override
        public void bindData(AnalysisForwardMsgBean o, int position) {
            AnalysisForwardMsgBean locationBean = (AnalysisForwardMsgBean) o;
            super.bindData(locationBean, position);
            forward_msg_location_tv.setText(locationBean.getAddress());
        }
    }

    /**
     * Row for a nested forwarded chat record, shown either as a styled card or as plain summary
     * text.
     */
    public class RvForwardMsgViewHolder extends BaseForwardRvViewHolder {

        public TextView forward_msg_record_title_tv;

        public TextView forward_msg_record_content_tv;

        public LinearLayout forward_msg_ll;

        public RvForwardMsgViewHolder(View itemView) {
            super(itemView);
            forward_msg_record_title_tv = findView(R.id.forward_msg_record_title_tv);
            forward_msg_record_content_tv = findView(R.id.forward_msg_record_content_tv);
            forward_msg_ll = findView(R.id.forward_msg_ll);
        }

        @Override
        public void bindData(AnalysisForwardMsgBean o, int position) {
            AnalysisForwardMsgBean analysisForwardMsgBean = (AnalysisForwardMsgBean) o;
            super.bindData(analysisForwardMsgBean, position);
            // With no nested JSON the row falls back to the summary text and flat styling;
            // background and padding are set in every branch because the holder may be recycled
            // from a card-styled row.
            if (TextUtils.isEmpty(analysisForwardMsgBean.getForwardMsg())) {
                forward_msg_record_title_tv.setText(analysisForwardMsgBean.getForwardMsgTypeContent());
                forward_msg_record_content_tv.setVisibility(View.GONE);
                forward_msg_ll.setBackgroundColor(context.getResources()
                        .getColor(R.color.transparent));
                forward_msg_ll.setPadding(0, 0, 0, 0);
            } else {
                // The nested record is parsed from JSON into a title and content; a null result
                // falls back to the same flat style as the empty case.
                MsgForwardBean forwardBean =
                        JsonUtil.INSTANCE.fromJson(analysisForwardMsgBean.getForwardMsg(),
                                MsgForwardBean.class);
                if (forwardBean != null) {
                    forward_msg_record_title_tv.setText(forwardBean.getTitle());
                    forward_msg_record_content_tv.setText(ExpressionManager.getInstance()
                            .getSpannedMedium(forwardBean.getMsgForwardContent(),
                                    context));
                    forward_msg_record_content_tv.setVisibility(View.VISIBLE);
                    forward_msg_ll.setBackgroundColor(context.getResources()
                            .getColor(R.color.theme_bg_color));
                    // The padding dimension is truncated to whole pixels and applied equally on
                    // all four sides of the card.
                    int padding = (int) context.getResources()
                            .getDimension(R.dimen.px16_8dp);
                    forward_msg_ll.setPadding(padding, padding, padding, padding);
                } else {
                    forward_msg_record_title_tv.setText(
                            analysisForwardMsgBean.getForwardMsgTypeContent());
                    forward_msg_record_content_tv.setVisibility(View.GONE);
                    forward_msg_ll.setBackgroundColor(context.getResources()
                            .getColor(R.color.transparent));
                    forward_msg_ll.setPadding(0, 0, 0, 0);
                }

            }
        }
    }
}

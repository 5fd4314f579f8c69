/*
 * Shows the chat room's multimedia options as a row of cells. Each cell is sized to a quarter of
 * the screen width and shows a bundled drawable loaded through Glide, with the option's name
 * underneath. The data comes from ChatMultimediaBean, which supplies a drawable resource id and a
 * display name.
 */
package com.calvimex.cochat.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ApplicationVersionSignature;
import com.calvimex.appbase.adapter.BaseRvViewHolder;
import com.calvimex.appbase.adapter.SimpleRvAdapter;
import com.calvimex.appbase.utils.ScreenInfo;
import com.calvimex.cochat.ui.chat.ChatMultimediaBean;
import com.smartcloud.cochat.R;

public class ChatMultimediaRvAdapter extends SimpleRvAdapter<ChatMultimediaBean> {


    public ChatMultimediaRvAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChatMultimediaViewHolder(getRootView(parent, R.layout.item_chat_room_multimedia_rv));
    }


    public class ChatMultimediaViewHolder extends BaseRvViewHolder<Object> {
        public ImageView chat_multimedia_iv;
        public TextView chat_multimedia_tv;
        public LinearLayout chat_multimedia_ll;

        /**
         * The constructor is private, but the enclosing adapter can still call it because it is an
         * inner class; no other code can create this holder.
         */
        private ChatMultimediaViewHolder(View itemView) {
            super(itemView);
            chat_multimedia_iv=findView(R.id.chat_multimedia_iv);
            chat_multimedia_tv=findView(R.id.chat_multimedia_tv);
            chat_multimedia_ll=findView(R.id.chat_multimedia_ll);

        }

        @Override
        public void bindData(Object obj, int position) {
            ChatMultimediaBean multimediaBean = (ChatMultimediaBean) obj;

            ViewGroup.LayoutParams layoutParams = chat_multimedia_ll.getLayoutParams();

            // Integer division by 4 fits four cells across the screen; a 1080-pixel-wide screen
            // gives 270-pixel cells, and any remainder pixels are dropped.
            layoutParams.width = (ScreenInfo.screenWidth )/4;
            chat_multimedia_ll.setLayoutParams(layoutParams);

            RequestManager requestManager = Glide.with(context);
            Integer drawableId = multimediaBean.drawableId;

            // Glide reads an Integer model as an Android resource id, so drawableId must be a
            // valid drawable resource.
            RequestBuilder<Drawable> load1 = requestManager.load(drawableId);
            // The application-version signature keys Glide's cache to the app version code, so
            // cached images are reloaded after an update that changes the drawables.
            load1.apply(new RequestOptions().signature(ApplicationVersionSignature.obtain(context)))
            .into(chat_multimedia_iv);
            chat_multimedia_tv.setText(multimediaBean.multimediaName);
        }
    }
}

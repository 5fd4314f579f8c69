/*
 * Binds a location chat message to a row: the bubble background follows whether the message was
 * sent or received, the address goes into a text view, and a static map centred on the stored
 * coordinates is loaded into the image view. The image size comes from two dimension resources. It
 * is used both in the map request and as the loader's override size, so the fetched bitmap and the
 * displayed one share a size before the crop and rounding transforms run.
 */
package com.calvimex.chatbase.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.calvimex.appbase.imageloader.GlideImageLoaderStrategy;
import com.calvimex.appbase.imageloader.ImageLoadBuilder;
import com.calvimex.appbase.imageloader.ImageLoaderUtil;
import com.calvimex.appbase.utils.image.BottomRoundedCorners;
import com.calvimex.chatbase.R;
import com.calvimex.chatbase.bean.LocationBean;
import com.hyphenate.chat.EMMessage;

import java.text.MessageFormat;

public class ChatRowLocation extends BaseChatRow{

    public TextView chat_list_msg_loc_content_tv;
    public ImageView chat_list_msg_location_iv;
    public View msg_content_ll;

    public ChatRowLocation(Context context) {
        super(context);
    }

    public ChatRowLocation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutId() {
        return R.layout.chat_row_layout_sent_location;
    }

    @Override
    public void initView() {
        msg_content_ll =  findViewById(R.id.msg_content_ll);
        chat_list_msg_location_iv =  findViewById(R.id.chat_list_msg_location_iv);
        chat_list_msg_loc_content_tv =  findViewById(R.id.chat_list_msg_loc_content_tv);
    }

    @Override
    public void showViewData() {
        LocationBean locationBean = mChatInfoObj.getLocationBean();
        // Sent messages get the white send bubble; any other direction falls to the receive
        // bubble.
        if (emMessage.direct() == EMMessage.Direct.SEND) {
            msg_content_ll.setBackgroundResource(R.drawable.shape_chat_send_bg_white);
        } else {
            msg_content_ll.setBackgroundResource(R.drawable.shape_chat_receive_bg);
        }

        chat_list_msg_loc_content_tv.setText(locationBean.getAddress());

        // getDimension returns pixels as a float and the cast drops the fraction; the same two
        // ints feed both the URL and the loader override below.
        int picWidth = (int) getContext().getResources().getDimension(R.dimen.default_loc_pic_width);
        int picHeight = (int) getContext().getResources().getDimension(R.dimen.default_loc_pic_height);
        // Placeholders are filled in order: longitude, latitude, width, height; the zoom level is
        // fixed at 18.
        String url = MessageFormat.format("http://api.map.baidu.com/staticimage?center={0},{1}&width={2}&height={3}&zoom=18",
                locationBean.getLongitude(), locationBean.getLatitude(),
                picWidth, picHeight);
        ImageLoadBuilder builder = new ImageLoadBuilder();
        builder.overWidth = picWidth;
        builder.overHeight = picHeight;
        builder.context = getContext();
        builder.imgView = chat_list_msg_location_iv;
        builder.loadObj = url;
        // The transforms are added to the strategy's request options first, that result goes
        // through setPlaceholderAndOver, and load uses the combined options. The 2dp corner radius
        // is scaled by the screen density and cast to int, e.g. 6 px at density 3.0.
        GlideImageLoaderStrategy strategy = ImageLoaderUtil.getInstance().mStrategy;
        // center crop, then round the bottom corners by 2dp
        strategy.load(builder,
                strategy.setPlaceholderAndOver(builder,
                        strategy.getRequestOptions()
                                .transforms(new Transformation[]{new CenterCrop(),
                                        new BottomRoundedCorners((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                                                builder.context.getResources().getDisplayMetrics()))})));
    }
}

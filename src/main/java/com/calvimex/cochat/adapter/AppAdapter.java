/*
 * Binds AppBean items to item_app rows, showing each app's name and its logo loaded with rounded
 * corners through ImageLoaderUtil.
 */
package com.calvimex.cochat.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvimex.appbase.adapter.BaseRvViewHolder;
import com.calvimex.appbase.adapter.SimpleRvAdapter;
import com.calvimex.appbase.imageloader.ImageLoaderUtil;
import com.calvimex.cochat.bean.AppBean;
import com.smartcloud.cochat.R;

public class AppAdapter extends SimpleRvAdapter<AppBean> {
    public AppAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(getRootView(parent, R.layout.item_app));
    }

    /**
     * The holder is typed on Object, so bindData must cast, and the adapter's list is expected to
     * contain only AppBean.
     */
    public class ViewHolder extends BaseRvViewHolder<Object> {
        public TextView tv_name;
        public ImageView iv_avatar;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = findView(R.id.tv_app_name);
            iv_avatar = findView(R.id.iv_app_avatar);
        }

        @Override
        public void bindData(Object obj, int position) {
            AppBean appBean = (AppBean) obj;
            tv_name.setText(appBean.getAppName());
            appBean.getAppType();
            String logoRes = appBean.getAppLogo();
            // The logo is passed as a string, such as a URL or path, and the shared loader takes
            // care of fetching it and rounding its corners.
            ImageLoaderUtil.getInstance().loadImageCorners(context, iv_avatar, logoRes);
        }
    }
}

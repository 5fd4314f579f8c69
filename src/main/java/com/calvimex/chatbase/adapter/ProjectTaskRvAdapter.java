/*
 * Shows a list of picture strings, one ImageView per item, each loaded through the shared
 * ImageLoaderUtil instance using the adapter's context.
 */
package com.calvimex.chatbase.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvimex.appbase.adapter.BaseRvViewHolder;
import com.calvimex.appbase.adapter.SimpleRvAdapter;
import com.calvimex.appbase.imageloader.ImageLoaderUtil;
import com.calvimex.chatbase.R;

/**
 * Description: 项目任务图片的 适配器
 */
public class ProjectTaskRvAdapter extends SimpleRvAdapter<String> {

    public ProjectTaskRvAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every row uses the same layout whatever the viewType, since the adapter holds only one
        // kind of item.
        return new RvViewHolder(getRootView(parent, R.layout.item_project_task_pic_rv));
    }


    public class RvViewHolder extends BaseRvViewHolder {
        public ImageView task_picture_iv;

        public RvViewHolder(View itemView) {
            super(itemView);

            task_picture_iv = (ImageView) findView(R.id.task_picture_iv);

        }

        @Override
        public void bindData(Object itemInfo, int position) {
            // The cast relies on the adapter's items being Strings, as its type parameter
            // declares.
            String pic = (String) itemInfo;

            // The outer adapter's context is used, because the holder has no context of its own.
            ImageLoaderUtil.getInstance().loadImageNormal(ProjectTaskRvAdapter.this.context, task_picture_iv, pic);
        }
    }

}

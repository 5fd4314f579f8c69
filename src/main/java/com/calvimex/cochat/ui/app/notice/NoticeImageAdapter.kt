/*
 * Lists image URLs as rows, one item_notice_picture layout per row, each loaded into its ImageView
 * through the shared ImageLoaderUtil instance and its Glide strategy. Binding builds a load
 * request for the row's URL and applies placeholder options before loading.
 */
package com.calvimex.cochat.ui.app.notice

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.calvimex.appbase.adapter.BaseRvViewHolder
import com.calvimex.appbase.adapter.SimpleRvAdapter
import com.calvimex.appbase.imageloader.GlideImageLoaderStrategy
import com.calvimex.appbase.imageloader.ImageLoadBuilder
import com.calvimex.appbase.imageloader.ImageLoaderUtil
import com.smartcloud.cochat.R

class NoticeImageAdapter: SimpleRvAdapter<String> {

    constructor(context: Context) : super(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return ViewHolder(getRootView(parent, R.layout.item_notice_picture))
    }

    /**
     * Typed as BaseRvViewHolder<Any>, so bindData receives untyped data and casts it to a String
     * itself.
     */
    class ViewHolder(itemView: View): BaseRvViewHolder<Any>(itemView) {

        val avatar: ImageView = findView(R.id.iv_notice_picture)

        override fun bindData(data: Any?, position: Int) {
            (data as String?)?.run {
                // Null or empty URLs skip loading entirely.
                if (isNotEmpty()) {
                    val instance = ImageLoaderUtil.getInstance()
                    val builder = ImageLoadBuilder().apply {
                        context = avatar.context
                        imgView = avatar
                        loadObj = data
                    }
                    val strategy: GlideImageLoaderStrategy = instance.mStrategy
                    // Placeholder options are first applied to the strategy's shared request
                    // options and then passed with the builder into load.
                    strategy.load(builder, strategy.setPlaceholderAndOver(builder, strategy.requestOptions))
                }
            }

        }

    }

}

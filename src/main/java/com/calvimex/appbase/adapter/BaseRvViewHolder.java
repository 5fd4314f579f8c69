/*
 * Base row holder that keeps the inflated row view so subclasses can look up its children by id.
 */
package com.calvimex.appbase.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseRvViewHolder<T> extends RecyclerView.ViewHolder {

    public View view;

    public BaseRvViewHolder(View itemView) {
        super(itemView);
        this.view = itemView;
    }

    public  <T extends View>T findView(int id) {
        return view.findViewById(id);
    }

    /**
     * Empty by default; SimpleRvAdapter calls it on every bind, so subclasses override it to fill
     * the row.
     */
    public void bindData(T mData, int position) {

    }

}

/*
 * Generic RecyclerView adapter backed by the mutable list mData, whose size is the row count.
 * Subclasses create the holders. On each bind the holder must be a BaseRvViewHolder, which
 * receives the item and its position. The row view's tag is then set to that position so the click
 * and long-click listeners can look the item back up. Every mutator changes mData and then calls
 * notifyDataSetChanged, which redraws all rows.
 */
package com.calvimex.appbase.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class SimpleRvAdapter<T> extends RecyclerView.Adapter {

    public Context context;
    public List<T> mData = new ArrayList<>();

    public OnItemClickListener<? super T> onItemClickListener;
    public OnItemLongClickListener<T> onItemLongClickListener;

    public SimpleRvAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    public View getRootView(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /**
     * Listeners are attached only while a row is bound, so set them before rows are bound or they
     * reach only rows bound later.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast throws ClassCastException if a subclass created a holder that is not a
        // BaseRvViewHolder.
        BaseRvViewHolder viewHolder = (BaseRvViewHolder)holder;
        viewHolder.bindData(mData.get(position), position);

        // The tag holds the bound position; handlers read it back from the view instead of keeping
        // the parameter, so a rebound row reports its newest position.
        viewHolder.itemView.setTag(position);
        if (onItemClickListener != null) {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int)v.getTag();
                    onItemClickListener.onClick(v, mData.get(position), position);
                }
            });
        }

        if (onItemLongClickListener != null) {
            viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = (int)v.getTag();
                    onItemLongClickListener.onLongClick(v, mData.get(position), position);
                    // Returns false, marking the long press as not consumed.
                    return false;
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener<? super T> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /** The rows' items (mData itself). */
    public List<T> getDataList() {
        return mData;
    }

    /**
     * Copies the given items into mData instead of keeping the list, so later changes to the
     * argument do not reach the adapter.
     */
    public void replaceAllData(List<T> data) {
        mData.clear();
        // Null or empty input leaves the list cleared.
        if (data != null && !data.isEmpty()) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void removeAllData() {
        mData.clear();
        notifyDataSetChanged();
    }

    /**
     * List.remove throws IndexOutOfBoundsException for a position outside 0 to size-1.
     */
    public void removeData(int position) {
        mData.remove(position);
        notifyDataSetChanged();
    }

    public interface OnItemClickListener<T> {
        public void onClick(View view, T data, int position);
    }

    public interface OnItemLongClickListener<T> {
        public void onLongClick(View view, T data, int position);
    }

}

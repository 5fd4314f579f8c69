/*
 * Binds chat rows, then picks by message type which child view gets the item click and long-click
 * listeners. Before that, it clears the row's own listeners and tag so a recycled holder keeps
 * nothing from its last bind. Each listener reads the item from mData when it fires, using the
 * position captured at bind time.
 */
package com.calvimex.chatbase.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.calvimex.appbase.adapter.SimpleRvAdapter;
import com.calvimex.chatbase.R;
import com.calvimex.chatbase.bean.ChatInfoObj;

public abstract class ChatRowBaseRvAdapter<T extends ChatInfoObj> extends SimpleRvAdapter<T> {

    public ChatRowBaseRvAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        // The row is cleared even when clickView turns out to be a child, because the row would
        // otherwise keep a listener set on it by an earlier bind.
        holder.itemView.setOnClickListener(null);
        holder.itemView.setOnLongClickListener(null);
        holder.itemView.setTag(null);

        View itemView = holder.itemView;

        // clickView
        View clickView;

        int messageType = mData.get(position).getMessageType();
        /********* 文本 ************/
        if (messageType == 1 || messageType == 2) {
            clickView = itemView.findViewById(R.id.chat_text_content_tv);
        }
        /********* 图片 ************/
        else if (messageType == 3 || messageType == 4) {
            clickView = itemView.findViewById(R.id.chat_image_iv);
        }
        else if ((messageType >= 5 && messageType <= 14)
                || (messageType >= 17 && messageType <= 34)
                || messageType == 101 || messageType == 200 || messageType == 201) {
            // Values inside the listed ranges, such as 7 or 20, use msg_content_ll; 15, 16 or 35
            // fall through to the else branch, so the whole row takes the clicks.
            clickView = itemView.findViewById(R.id.msg_content_ll);
        }
        // other types: the whole row is clickable
        else {
            clickView = itemView;
        }


        // findViewById returns null when the row's layout lacks that id, and this check then
        // leaves the row with no click handler.
        if (onItemClickListener != null && clickView != null)
            clickView.setOnClickListener(view -> onItemClickListener.onClick(view, mData.get(position), position));

        if (onItemLongClickListener != null && clickView != null)
            clickView.setOnLongClickListener(view -> {
                onItemLongClickListener.onLongClick(view, mData.get(position), position);
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            });

    }

}

/*
 * Popup-menu click listener that hands each click, with the listener, chat info and activity it
 * was built with, to a freshly created DealMsgBox2.Companion.MenuItemClickListener.
 */
package com.calvimex.cochat.ui.pop;

import android.app.Activity;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import com.calvimex.chatbase.bean.ChatInfoObj;
import com.calvimex.cochat.base.DealMsgListener;

public final class DealMsgMenuItemClickListener implements PopupMenu.OnMenuItemClickListener {
    private final Activity activity;
    private final ChatInfoObj chatInfo;
    private final DealMsgListener listener;

    public DealMsgMenuItemClickListener(DealMsgListener dealMsgListener, ChatInfoObj chatInfoObj, Activity activity) {
        this.listener = dealMsgListener;
        this.chatInfo = chatInfoObj;
        this.activity = activity;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        new DealMsgBox2.Companion.MenuItemClickListener(this.listener, this.chatInfo, this.activity).onMenuItemClick(menuItem);
        // Returns true whatever that handler did, so the popup treats every item click as
        // consumed.
        return true;
    }
}

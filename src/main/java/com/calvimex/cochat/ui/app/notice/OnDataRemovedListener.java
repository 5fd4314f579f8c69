/*
 * Callback told which item was removed and the position it held.
 */
package com.calvimex.cochat.ui.app.notice;

public interface OnDataRemovedListener<T> {
   void onDataRemoved(T data, int position);
}

/*
 * Callback reporting an action code on a list item, with its view and position.
 */
package com.calvimex.cochat.ui.app.attendance;

import android.view.View;

public interface OnItemActionListener<T> {
    void onAction(View view, int position, int action, T item);
}

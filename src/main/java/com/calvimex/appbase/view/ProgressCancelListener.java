package com.calvimex.appbase.view;

/**
 * Told when the user cancels a cancelable loading dialog.
 */
public interface ProgressCancelListener {
    void onCancelProgress();
}

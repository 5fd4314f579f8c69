/*
 * Adds onStart, which UploadHelper posts to the main thread before any progress.
 */
package com.calvimex.cochat.network.upload;

public interface IUploadAllStatusCallback extends IUploadCallback {

    void onStart(UploadTask uploadTask);

}

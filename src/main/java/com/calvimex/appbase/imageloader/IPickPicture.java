/*
 * Contract for picking up to maxSize pictures or taking one, with results routed from
 * onActivityResult to an IFinalImage callback.
 */
package com.calvimex.appbase.imageloader;

import android.app.Activity;
import android.content.Intent;

public interface IPickPicture {

    void pickPicture(Activity activity, int maxSize);

    void takePicture();

    void onActivityResult(int requestCode, int resultCode, Intent data, IFinalImage callback);
}

// Stands in for the darsh multiple-image-select picker (com.darsh.multipleimageselect): base of its screens.
package com.darsh.multipleimageselect.activities;

import android.os.Build;
import android.support.v7.app.AppCompatActivity;

public class HelperActivity extends AppCompatActivity {
    public void setStatusBarColor(int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(color);
        }
    }
}

/*
 * Checks which of the requested permissions are not yet granted, and calls the listener with the
 * request code at once when none are missing. Otherwise, on a FragmentActivity, a viewless
 * PermissionFragment is added and makes the request itself. Its onRequestPermissionsResult then
 * calls the listener only when every result is granted, and removes the fragment whatever the
 * answer. On any other activity the request goes through ActivityCompat, and this class never
 * calls the listener for it.
 */
package com.calvimex.appbase.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for runtime permissions and tells the listener, with the request code, once all are
 * granted: at once when they already are, else after the user grants them.
 */
public class PermissionUtil {

    public static final int REQUEST_LOCATION = 259;

    public interface PermissionListener {
        void onPermissionGranted(int requestCode);
    }

    public static void requestLocationPermissions(Activity activity, PermissionListener listener) {
        requestPermissions(activity, listener, REQUEST_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public static void requestPermissions(Activity activity, PermissionListener listener, int requestCode, String... permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            // Only the missing ones are asked for: with fine location granted and coarse denied,
            // the request carries coarse alone.
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            listener.onPermissionGranted(requestCode);
        } else if (activity instanceof FragmentActivity) {
            // A fragment without a view receives the answer, so the activity needs no code for it.
            PermissionFragment fragment = new PermissionFragment();
            fragment.listener = listener;
            ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                    .add(fragment, "permission_" + requestCode).commitNow();
            fragment.requestPermissions(missing.toArray(new String[0]), requestCode);
        } else {
            // No fragment is there to receive the answer on this path, so the result reaches only
            // the activity's own onRequestPermissionsResult.
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
    }

    public static class PermissionFragment extends Fragment {
        PermissionListener listener;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // An empty result, which Android gives when the request is interrupted, counts as not
            // granted, and any single denial turns granted false.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
            if (granted && listener != null) {
                listener.onPermissionGranted(requestCode);
            }
            if (getFragmentManager() != null) {
                // Allowing state loss keeps the removal from throwing when the answer arrives
                // after the activity has saved its state.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        }
    }
}

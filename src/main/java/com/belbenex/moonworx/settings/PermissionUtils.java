package com.belbenex.moonworx.settings;

import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.content.pm.PackageManager;

/**
 * Asks for a runtime permission and reads its result.
 */
public abstract class PermissionUtils {

    /**
     * Requests the permission; the activity gets the answer in onRequestPermissionsResult, and
     * finishes when finishActivity is set.
     */
    public static void requestPermission(AppCompatActivity activity, int requestCode,
                                         String permission, boolean finishActivity) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        if (finishActivity) {
            activity.finish();
        }
    }

    public static boolean isPermissionGranted(String[] grantPermissions, int[] grantResults,
                                              String permission) {
        // Matches by name, not by index, and the first match decides. A permission absent from the
        // arrays, including an empty result, reads as not granted.
        for (int i = 0; i < grantPermissions.length; i++) {
            if (permission.equals(grantPermissions[i])) {
                // grantResults must be at least as long as grantPermissions.
                return grantResults[i] == PackageManager.PERMISSION_GRANTED;
            }
        }
        return false;
    }
}

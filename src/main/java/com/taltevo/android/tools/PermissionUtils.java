/*
 * Checks and requests runtime permissions by fixed groups, and each hasPermissionFor check is true
 * only when every permission in its group is granted. requestPermissions may first show an
 * explanation dialog, then asks the system. The result arrives in the activity's
 * onRequestPermissionsResult, which passes it to onRequestPermissionResult so the listener hears
 * granted or denied with the same request code.
 */
package com.taltevo.android.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

/**
 * Runtime permissions by group. The activity passes its onRequestPermissionsResult here and hears
 * the outcome through PermissionListener.
 */
public class PermissionUtils {
    public static final String[] PERMISSION_CAMERA = {Manifest.permission.CAMERA};
    public static final String[] PERMISSION_STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
    public static final String[] PERMISSION_LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    public static final String[] PERMISSION_AUDIO = {Manifest.permission.RECORD_AUDIO};
    public static final String[] PERMISSION_CONTACTS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};
    /**
     * Private, so callers can check it through hasPermissionForPhone but can't pass it to
     * requestPermissions.
     */
    private static final String[] PERMISSION_PHONE = {Manifest.permission.READ_PHONE_STATE};

    public interface PermissionListener {
        void onPermissionGranted(int requestCode);

        void onPermissionDenied(int requestCode);
    }

    public static boolean hasPermissionForCamera(Context context) {
        return hasPermissions(context, PERMISSION_CAMERA);
    }

    public static boolean hasPermissionForStorage(Context context) {
        return hasPermissions(context, PERMISSION_STORAGE);
    }

    public static boolean hasPermissionForLocation(Context context) {
        return hasPermissions(context, PERMISSION_LOCATION);
    }

    public static boolean hasPermissionForAudio(Context context) {
        return hasPermissions(context, PERMISSION_AUDIO);
    }

    public static boolean hasPermissionForContacts(Context context) {
        return hasPermissions(context, PERMISSION_CONTACTS);
    }

    public static boolean hasPermissionForPhone(Context context) {
        return hasPermissions(context, PERMISSION_PHONE);
    }

    private static boolean hasPermissions(Context context, String[] permissions) {
        for (String permission : permissions) {
            // Stops at the first missing permission, so for storage both write and read must be
            // granted.
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * True when the user refused one of the permissions before (without "don't ask again").
     */
    public static boolean shouldShowRequestPermissionRationale(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            // True as soon as any one permission qualifies. The system answers false both before
            // the first request and after "don't ask again", so neither shows a dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks for the permissions; with a title and message, a user who refused before first sees
     * why they are needed.
     */
    public static void requestPermissions(final Activity activity, final String[] permissions, String title, String message, final int requestCode) {
        // Without both a title and a message, the dialog is skipped and the system prompt appears
        // at once.
        if (title != null && message != null && shouldShowRequestPermissionRationale(activity, permissions)) {
            new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The request starts only on OK; dismissing the dialog another way,
                            // such as with back, asks nothing, and no result arrives.
                            ActivityCompat.requestPermissions(activity, permissions, requestCode);
                        }
                    }).show();
        } else {
            ActivityCompat.requestPermissions(activity, permissions, requestCode);
        }
    }

    /**
     * Tells the listener whether all asked permissions were granted; false when there is no result
     * to tell (the request was interrupted).
     */
    public static boolean onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults, PermissionListener listener) {
        // An empty result means the request was interrupted, so no listener method runs, and false
        // tells the caller nothing was handled.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        // One refusal counts as denial of the whole request: for storage, write granted and read
        // refused calls onPermissionDenied.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                listener.onPermissionDenied(requestCode);
                // True means the listener was told, whether the request was granted or denied.
                return true;
            }
        }
        listener.onPermissionGranted(requestCode);
        return true;
    }
}

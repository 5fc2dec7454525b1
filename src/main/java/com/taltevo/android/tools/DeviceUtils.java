/*
 * Small helpers over Intent and PackageManager: opening the dialer with a number, checking whether
 * a package holds a permission, and checking whether a package is known to the device. The
 * permission and package checks answer false instead of throwing when the context is null
 * (hasPermission), when the name is empty, or when the package is not found (checkApkExist).
 */
package com.taltevo.android.tools;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

public class DeviceUtils {

    public static void call(Context context, String phone) {
        StringBuilder sb = new StringBuilder();
        sb.append("tel:");
        sb.append(phone);
        // ACTION_DIAL only fills in the dialer with the "tel:" number; the user still places the
        // call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(sb.toString()));
        context.startActivity(intent);
    }

    public static boolean hasCameraPermission(Context context, String packageName) {
        return hasPermission(context, Manifest.permission.CAMERA, packageName);
    }

    public static boolean hasPermission(Context context, String permission, String packageName) {
        // A null context gives false rather than an exception.
        PackageManager packageManager = (null == context ? null : context.getPackageManager());

        return null != packageManager && packageManager.checkPermission(permission, packageName)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean checkApkExist(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName))
            return false;
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
            return null != appInfo;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}

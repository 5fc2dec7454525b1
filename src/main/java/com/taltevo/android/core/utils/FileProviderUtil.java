package com.taltevo.android.core.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * A uri of a local file that other apps may open: from Android 7 on through the app's
 * FileProvider (authority "<package>.fileprovider"), before that the plain file uri.
 */
public class FileProviderUtil {

    public static Uri fromFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }
        return Uri.fromFile(file);
    }

    public static Uri fromFile(Context context, String path) {
        return fromFile(context, new File(path));
    }
}

package com.taltevo.android.volley.vendor.tools;

public class ImageUtils {

    /**
     * Judged by the file name's extension.
     */
    public static boolean isFileImage(String path) {
        return path != null && path.toLowerCase().matches(".*\\.(jpg|jpeg|png|gif|bmp|webp)$");
    }
}

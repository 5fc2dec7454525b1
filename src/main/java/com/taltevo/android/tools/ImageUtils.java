package com.taltevo.android.tools;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import java.io.File;

public class ImageUtils {

    public static Bitmap decodeFile(File file) {
        return BitmapFactory.decodeFile(file.getAbsolutePath());
    }

    /**
     * Only the bounds of the image; null when the file is no image.
     */
    public static BitmapFactory.Options decodeOptions(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options.outWidth > 0 ? options : null;
    }

    /**
     * The image scaled down by a power of two so its shorter side stays at least size px.
     */
    public static Bitmap decodeThumbnail(String path, int size) {
        BitmapFactory.Options options = decodeOptions(path);
        if (options == null) {
            return null;
        }
        int sample = 1;
        while (Math.min(options.outWidth, options.outHeight) / (sample * 2) >= size) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap resizeBitmapByScale(Bitmap bitmap, float scale, boolean recycle) {
        int width = Math.round(bitmap.getWidth() * scale);
        int height = Math.round(bitmap.getHeight() * scale);
        if (width == bitmap.getWidth() && height == bitmap.getHeight()) {
            return bitmap;
        }
        Bitmap target = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (recycle) {
            bitmap.recycle();
        }
        return target;
    }

    /**
     * Saves the bitmap to the gallery; the uri of the new image, null on failure.
     */
    public static String insertImage(ContentResolver resolver, Bitmap bitmap, String title, String description) {
        return MediaStore.Images.Media.insertImage(resolver, bitmap, title, description);
    }
}

/*
 * Starts PicturePickerWithoutCrop once and waits for the picture path it returns. It then writes
 * the file to the output path from its own launch intent, reports the outcome with setResult, and
 * finishes. Width, height and output path travel only in the intent and are read back after the
 * sub-picker returns.
 */
package com.taltevo.android.gallery.picturepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes or picks one picture (through {@link PicturePickerWithoutCrop}) and writes it to the
 * caller's path, centre-cropped and scaled to width x height when both are above 0, else as is.
 * The caller gets RESULT_OK under its request code once the file is written.
 */
public class PicturePicker extends Activity {

    /**
     * Converted to PickerType in onCreate. Anything other than TYPE_CAMERA, including a missing
     * extra, selects the album.
     */
    public enum TYPE {
        TYPE_CAMERA, TYPE_ALBUM
    }

    private static final String KEY_TYPE = "type";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_OUT_PATH = "out-path";

    public static void action(Activity activity, int requestCode, TYPE type, int width, int height, String outPath) {
        Intent intent = new Intent(activity, PicturePicker.class);
        intent.putExtra(KEY_TYPE, type);
        intent.putExtra(KEY_WIDTH, width);
        intent.putExtra(KEY_HEIGHT, height);
        intent.putExtra(KEY_OUT_PATH, outPath);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation. After a recreate the sub-picker is already running, and its
        // result still arrives in onActivityResult.
        if (savedInstanceState == null) {
            TYPE type = (TYPE) getIntent().getSerializableExtra(KEY_TYPE);
            startActivityForResult(PicturePickerWithoutCrop.buildIntent(this,
                    type == TYPE.TYPE_CAMERA ? PickerType.TYPE_CAMERA : PickerType.TYPE_ALBUM), 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled sub-picker gives null data, so the caller sees RESULT_CANCELED.
        String path = data == null ? null : data.getStringExtra(PicturePickerWithoutCrop.KEY_RESULT_PATH);
        Intent intent = getIntent();
        // Missing width or height extras default to 0, which means a plain copy.
        if (resultCode == RESULT_OK && path != null
                && write(path, intent.getStringExtra(KEY_OUT_PATH), intent.getIntExtra(KEY_WIDTH, 0), intent.getIntExtra(KEY_HEIGHT, 0))) {
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private static boolean write(String inPath, String outPath, int width, int height) {
        File out = new File(outPath);
        // The result of mkdirs is not checked. A failure surfaces as an IOException when the file
        // is opened.
        if (out.getParentFile() != null) {
            out.getParentFile().mkdirs();
        }
        try {
            if (width <= 0 || height <= 0) {
                // Copying a file onto itself is skipped and counts as success.
                if (!new File(inPath).getCanonicalPath().equals(out.getCanonicalPath())) {
                    InputStream input = new FileInputStream(inPath);
                    OutputStream output;
                    // If the output cannot be opened, the input is closed here. Otherwise copy()
                    // closes both streams.
                    try {
                        output = new FileOutputStream(out);
                    } catch (IOException ex) {
                        input.close();
                        throw ex;
                    }
                    copy(input, output);
                }
                return true;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(inPath, options);
            int sample = 1;
            // Finds the largest power of two that keeps both sides at or above the target.
            // Example: 4000x3000 to 400x400: 2 gives 2000x1500, 4 gives 1000x750, and 8 gives 375
            // < 400 for the height, so the sample is 4.
            while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            Bitmap src = BitmapFactory.decodeFile(inPath, options);
            if (src == null) {
                return false;
            }
            // The largest centred part of the source with the target's aspect ratio.
            int w = src.getWidth();
            int h = src.getHeight();
            // Compares aspect ratios by cross-multiplying. Example: 1000x750 to 400x400 gives
            // 400000 > 300000, so the source is wider. The crop width is 750 × 400 / 400 = 750,
            // giving the rect 125..875 by 0..750.
            Rect crop = w * height > h * width
                    ? new Rect((w - h * width / height) / 2, 0, (w + h * width / height) / 2, h)
                    : new Rect(0, (h - w * height / width) / 2, w, (h + w * height / width) / 2);
            Bitmap dst = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            // Scales the crop rectangle to fill the whole target bitmap.
            new Canvas(dst).drawBitmap(src, crop, new Rect(0, 0, width, height), null);
            OutputStream os = new FileOutputStream(out);
            try {
                // Always JPEG at quality 90, whatever extension the output path has.
                dst.compress(Bitmap.CompressFormat.JPEG, 90, os);
            } finally {
                os.close();
            }
            return true;
        } catch (IOException e) {
            // Any I/O error returns false, which onActivityResult turns into RESULT_CANCELED.
            e.printStackTrace();
            return false;
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        try {
            byte[] buffer = new byte[8192];
            int n;
            // Copies until end of stream, and the finally block closes both streams.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}

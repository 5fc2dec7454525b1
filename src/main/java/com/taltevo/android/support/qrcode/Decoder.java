/*
 * Handles scanned code text and decodes codes from still images. handleResult tries to
 * Base64-decode the result text and keeps the raw text if that fails. If the text is an interior
 * link carrying a non-empty qrid parameter, it passes the id to QRCodeService and returns true.
 * The photo helpers turn a Bitmap into a binarized image for a ZXing reader, and
 * handleCodeFormPhoto retries once on a copy turned 90 degrees. showDialog shows the text and, on
 * confirm, sends it to UrlHandler; either button finishes the activity.
 */
package com.taltevo.android.support.qrcode;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;

import com.taltevo.android.R;
import com.taltevo.android.browser.oauth.UrlHandler;
import com.taltevo.android.developer.ELog;
import com.taltevo.android.support.qrcode.decoding.DecodeFormatManager;
import com.taltevo.android.tools.Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.EncodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Decoder {

    private final static String TAG = Decoder.class.getName();
    //是否返回Bitmap
    public static final boolean SUPPORT_RETURN_BITMAP = false;
    //可打开外链
    public static final boolean SUPPORT_EXTERNAL_URL = true;
    //是否可扫描其他条码
    public static final boolean SUPPORT_SCAN_OTHER_CODE = true;
    //是否支持提示音及震动
    public static final boolean SUPPORT_SOUND_AND_VIBRATE = true;
    //扫描结果
    public static final String RESULT_TEXT = "result-text";

    /**
     * volatile makes a Decoder built in one thread fully visible to others that read this field
     * without the lock.
     */
    private static volatile Decoder mDecoder;

    private Decoder() {
    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check keeps two racing threads from each building one.
     */
    public static Decoder getInstance() {
        if (mDecoder == null) {
            synchronized (Decoder.class) {
                if (mDecoder == null) {
                    mDecoder = new Decoder();
                }
            }
        }
        return mDecoder;
    }

    /**
     * 处理回掉的扫描信息
     */
    public boolean handleResult(Activity activity, Result obj) {
        // A null result or empty text returns false with nothing logged or started.
        if (obj != null && !Utils.isNullString(obj.getText())) {
            ELog.d(TAG, "QRCode obj.text:" + obj.getText());
            String url = obj.getText();
            try {
                // Text that fails to decode as Base64 is passed on as scanned.
                url = CodeUtils.base64ToString(obj.getText());
            } catch (IllegalArgumentException e){
                e.printStackTrace();
            }
            return handleResult(activity, url);
        }
        return false;
    }

    public boolean handleResult(Activity activity, String url) {
        // Returns true only when a qrid was found and QRCodeService was started.
        return isInteriorUri(activity, url);
    }

    /**
     * 是否内链
     */
    private static boolean isInteriorUri(Activity activity, String url) {
        ELog.d(TAG, "url:" + url + "," + CodeUtils.isInteriorQR(url));
        if (CodeUtils.isInteriorQR(url)) {
            boolean isInteriorQR = false;
            // The id runs up to the next '?', '&' or the end of the text, so
            // "qrid=abc&x=1" yields "abc".
            Pattern pattern = Pattern.compile("qrid=([^?&]*)");
            Matcher matcher = pattern.matcher(url);
            // find() takes the first "qrid=" in the text; an empty value such as "qrid=&x=1"
            // returns false.
            if (matcher.find() && !Utils.isNullString(matcher.group(1))) {
                Bundle argument = new Bundle();
                argument.putString("qrId", matcher.group(1));
                // The id goes to the service under the key "qrId", together with the constant 1.
                QRCodeService.startService(activity, 1, argument);
                isInteriorQR = true;
            }
            return isInteriorQR;
        }
        return false;
    }

    /**
     * 显示扫描结果
     */
    public static void showDialog(final Activity activity, final String text, Bitmap barcode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // With no bitmap the dialog shows no icon.
        if (barcode == null) {
            builder.setIcon(null);
        } else {
            Drawable drawable = new BitmapDrawable(barcode);
            builder.setIcon(drawable);
        }
        builder.setTitle(R.string.others_name_2dimention_code);
        builder.setMessage(text);
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                // The activity finishes on cancel as well as on confirm, so this dialog ends the
                // screen.
                activity.finish();
            }
        });
        builder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int i) {
                startViewActivity(activity, text);
                activity.finish();
            }
        });
        builder.create().show();
    }

    private static void startViewActivity(final Activity activity, String text) {
        // Empty text starts nothing, but the confirm handler still finishes the activity.
        if (!TextUtils.isEmpty(text)) {
            UrlHandler.redirect(activity, text);
        }
    }

    /**
     * 解析二维码图片
     */
    public static String handleQRCodeFormPhoto(Bitmap bitmap) {
        // Returns null when the bitmap is null or recycled, or when no QR code can be read.
        String result = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); //设置二维码内容的编码
            RGBLuminanceSource source = new RGBLuminanceSource(bitmap);
            BinaryBitmap bBitmap = new BinaryBitmap(new HybridBinarizer(source));
            // QRCodeReader reads only QR codes; not-found, checksum and format failures are logged
            // and leave result null.
            QRCodeReader reader = new QRCodeReader();
            try {
                Result obj = reader.decode(bBitmap);
                if (obj != null) {
                    result = obj.getText();
                }
            } catch (NotFoundException e) {
                e.printStackTrace();
            } catch (ChecksumException e) {
                e.printStackTrace();
            } catch (FormatException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 从相册获取二维码
     */
    public static Result handleCodeFormPhoto(Bitmap bitmap) {
        //设置二维码内容的编码
        Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
        // Accepts QR, Data Matrix and the one-dimensional formats that DecodeFormatManager lists.
        Vector<BarcodeFormat> decodeFormats = new Vector<BarcodeFormat>();
        decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
        decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
        decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        hints.put(DecodeHintType.CHARACTER_SET, "utf-8");

        Result obj = decode(bitmap, hints);
        if (obj == null) {
            // A code read sideways may decode after a 90-degree turn. If the bitmap was null or
            // recycled, the rotation returns null and this second decode also gives null.
            obj = decode(adjustPhotoRotation(bitmap, 90), hints);
        }
        return obj;
    }

    /**
     * Returns null for a null or recycled bitmap. ReaderException covers the not-found, checksum
     * and format failures, and each of them also gives null.
     */
    private static Result decode(Bitmap bitmap, Hashtable<DecodeHintType, Object> hints) {
        Result obj = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            RGBLuminanceSource source = new RGBLuminanceSource(bitmap);
            BinaryBitmap bBitmap = new BinaryBitmap(new HybridBinarizer(source));

            MultiFormatReader reader = new MultiFormatReader();
            try {
                obj = reader.decode(bBitmap, hints);
            } catch (ReaderException e) {
                e.printStackTrace();
            }
        }
        return obj;
    }

    /**
     * Returns a new bitmap with width and height swapped, or null for a null or recycled input.
     */
    public static Bitmap adjustPhotoRotation(Bitmap bm, final int orientationDegree) {

        Bitmap returnBm = null;
        if (bm != null && !bm.isRecycled()) {
            Matrix matrix = new Matrix();
            // The image is rotated about its centre and then moved so that its corner lands at
            // (targetX, targetY) in the new bitmap.
            matrix.setRotate(orientationDegree, (float) bm.getWidth() / 2, (float) bm.getHeight() / 2);
            float targetX, targetY;
            if (orientationDegree == 90) {
                targetX = bm.getHeight();
                targetY = 0;
            } else {
                targetX = bm.getHeight();
                targetY = bm.getWidth();
            }

            final float[] values = new float[9];
            matrix.getValues(values);

            float x1 = values[Matrix.MTRANS_X];
            float y1 = values[Matrix.MTRANS_Y];

            // For a 200x100 bitmap turned 90 degrees about (100,50), the rotation carries a
            // translation of (150,-50). This step adds (-50,50), leaving x'=100-y and y'=x, which
            // fills the 100x200 output exactly.
            matrix.postTranslate(targetX - x1, targetY - y1);

            // The source is drawn into this fresh bitmap, and the input bitmap is left as it was.
            returnBm = Bitmap.createBitmap(bm.getHeight(), bm.getWidth(), Bitmap.Config.ARGB_8888);

            Paint paint = new Paint();
            Canvas canvas = new Canvas(returnBm);
            canvas.drawBitmap(bm, matrix, paint);
        }

        return returnBm;
    }

}

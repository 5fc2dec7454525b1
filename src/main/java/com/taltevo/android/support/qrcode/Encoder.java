/*
 * Draws text as a QR code bitmap with ZXing. It can Base64-encode the text first and can draw the
 * launcher icon in the centre. The Context overloads load the icon, pass it to the
 * size-and-padding overload and recycle it afterwards. That overload draws the bare code in black
 * on white and then paints the icon over its middle. Error correction level H lets the code still
 * be read with part of its centre covered.
 */
package com.taltevo.android.support.qrcode;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.taltevo.android.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class Encoder {

    private static final int DEFAULT_SIZE = 400;//默认大小
    private static final int DEFAULT_PADDING = 10;//默认边框
    private static final int DEFAULT_FORECOLOR = Color.BLACK;//默认前景颜色
    private static final int DEFAULT_BACKCOLOR = Color.WHITE;//默认背景颜色
    /**
     * Caps the icon box at this fraction of each side of the code area.
     */
    public static final float PROPORTION = 0.25f;//LOGO图片可以占到二维码图片的比例

    /**
     * Returns null when the icon resource cannot be decoded, even though the code itself could be
     * drawn.
     */
    public static Bitmap createQRCodeBitmap(String encodeString, Context context, boolean isNeedEncodeToBase64String) {
        Bitmap QRCode = null;
        Bitmap logo = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        int LOG_BITMAP_SIZE = 0;
        if(logo != null){
            LOG_BITMAP_SIZE = logo.getHeight();
            QRCode = createQRCodeBitmap(encodeString, DEFAULT_SIZE,
                    DEFAULT_PADDING, true, logo, LOG_BITMAP_SIZE, isNeedEncodeToBase64String);
        }

        if (logo != null && !logo.isRecycled()){
            // The icon has already been drawn into the code bitmap, so it can be freed once the
            // drawing returns.
            logo.recycle();
        }

        return QRCode;
    }

    public static Bitmap createQRCodeBitmap(Context context, String encodeString,
                                            boolean insertLogo, boolean isNeedEncodeToBase64String) {
        Bitmap logo = null;
        Bitmap QRCode = null;
        int LOG_BITMAP_SIZE = 0;
        if(insertLogo) {
            logo = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
            LOG_BITMAP_SIZE = logo == null ? 0 : logo.getHeight();
        }
        // With insertLogo false, or if the icon fails to load, a code with no icon is still
        // returned.
        QRCode = createQRCodeBitmap(encodeString, DEFAULT_SIZE,
                DEFAULT_PADDING, insertLogo, logo, LOG_BITMAP_SIZE, isNeedEncodeToBase64String);

        if (logo != null && !logo.isRecycled()){
            logo.recycle();
        }

        return QRCode;
    }

    public static Bitmap createQRCodeBitmap(String encodeString, int QRCodeSize, int padding,
                                            boolean insertLogo, Bitmap logo, int LOG_BITMAP_SIZE,
                                            boolean isNeedEncodeToBase64String) {

        Bitmap QRCodeBitmap = createQRCodeBitmap(encodeString, QRCodeSize, DEFAULT_FORECOLOR,
                DEFAULT_BACKCOLOR, padding, isNeedEncodeToBase64String);
        // The icon is drawn only when the code bitmap was created.
        if(QRCodeBitmap != null && insertLogo && logo != null){
            drawLogoToQRCodeBitmap(QRCodeBitmap, logo, LOG_BITMAP_SIZE, padding);
        }
        return QRCodeBitmap;
    }

    public static Bitmap createQRCodeBitmap(String encodeString, int QRCodeSize,
                                   int foreColor, int backColor, int padding, boolean isNeedEncodeToBase64String) {
        Bitmap QRCodeBitmap = null;
        Hashtable<EncodeHintType, Object> qrParam = new Hashtable<EncodeHintType, Object>();
        qrParam.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // Base64 output is pure ASCII, so it always fits ISO-8859-1.
        qrParam.put(EncodeHintType.CHARACTER_SET, "ISO-8859-1");
        try{
            if(isNeedEncodeToBase64String) {
                encodeString = CodeUtils.stringToBase64(encodeString);
            }
            BitMatrix bitMatrix = new MultiFormatWriter().encode(encodeString, BarcodeFormat.QR_CODE,
                    QRCodeSize - padding, QRCodeSize - padding, qrParam);
            // getEnclosingRectangle gives the left, top, width and height of the dark modules.
            // Copying from that rectangle drops the white margin ZXing adds, which leaves padding
            // as the only border.
            int[] rec = bitMatrix.getEnclosingRectangle();
            int resWidth = rec[2] + 1;
            int resHeight = rec[3] + 1;
            int[] resM = new int[resWidth * resHeight];
            for (int i = 0; i < resHeight; i++) {
                for (int j = 0; j < resWidth; j++) {
                    if (bitMatrix.get(j + rec[0], i + rec[1])) {
                        resM[i * resWidth + j] = foreColor;
                    } else {
                        resM[i * resWidth + j] = backColor;
                    }
                }
            }
            // The border is split as padding/2 on the top and left, e.g. 5 pixels each for a
            // padding of 10. Any remaining pixels stay backColor through eraseColor.
            QRCodeBitmap = Bitmap.createBitmap(resWidth + padding, resHeight + padding, Bitmap.Config.ARGB_8888);
            QRCodeBitmap.eraseColor(backColor);
            QRCodeBitmap.setPixels(resM, 0, resWidth, padding/2, padding/2, resWidth, resHeight);
        } catch(WriterException e){
            e.printStackTrace();
        }
        return QRCodeBitmap;
    }

    /**
     * 在二维码中间插入LOGO图片
     */
    private static void drawLogoToQRCodeBitmap(Bitmap dst, Bitmap logo, int LOG_BITMAP_SIZE, int padding) {
        // Measures the code area without the padding border.
        int width = dst.getWidth() - padding;
        int height = dst.getHeight() - padding;

        int srcWidth = logo.getWidth();
        int srcHeight = logo.getHeight();
        Rect src = new Rect(0, 0, srcWidth, srcHeight);
        // For example, a 144-pixel icon on a 390-pixel code gives 144/390≈0.37, so the 0.25 cap
        // wins and the box is 97 pixels (390*0.25=97.5, truncated).
        float proportion = Math.min(PROPORTION, (float) LOG_BITMAP_SIZE /Math.min(width, height));
        int maxDstWidth = (int) (width * proportion);
        int maxDstHeight = (int) (height * proportion);

        float scaleWidth = (float) maxDstWidth / (float) srcWidth;
        float scaleHeight = (float) maxDstHeight / (float) srcHeight;
        // The smaller scale keeps the icon's aspect ratio inside the box.
        float scale = Math.min(scaleWidth, scaleHeight);
        int DstWidth = (int) (srcWidth * scale);
        int DstHeight = (int) (srcHeight * scale);

        // Adding padding back centres the icon on the whole bitmap, border included.
        int left = (width + padding - DstWidth) / 2;
        int top = (height + padding - DstHeight) / 2;
        int right = left + DstWidth;
        int bottom = top + DstHeight;
        Rect dec = new Rect(left, top, right, bottom);

        Canvas canvas = new Canvas(dst);
        // Draws straight into dst, changing the code bitmap that the caller will return.
        canvas.drawBitmap(logo, src, dec, null);
    }

}

/*
 * Static helpers for scan results. They Base64-encode and decode code text and test whether
 * decoded text is an interior link. They also check whether a string holds only Base64 characters,
 * whether a ZXing result is a QR code, and whether text is a valid 8- or 13-digit barcode by its
 * check digit. Encoding and decoding share one flag set and the platform default charset, so text
 * from stringToBase64 comes back unchanged through base64ToString.
 */
package com.taltevo.android.support.qrcode;

import android.text.TextUtils;
import android.util.Base64;

import com.taltevo.android.tools.Utils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CodeUtils {

    public static final int BAR_CODE = 1;   //条形码
    public static final int QR_CODE = 2;    //二维码
    // No line breaks: isBase64String (the album scan) rejects the wrapped text of the app's own cards.
    private static final int BASE64_FLAGS = Base64.NO_WRAP;

    private final static String TAG = CodeUtils.class.getSimpleName();

    /**
     * Encodes the bytes of s in the platform default charset, without line breaks.
     */
    public static String stringToBase64(String s) {
        return Base64.encodeToString(s.getBytes(), BASE64_FLAGS);
    }

    public static String base64ToString(String s) {
        // Base64.decode throws IllegalArgumentException on malformed input; Decoder.handleResult
        // catches it and keeps the raw text.
        return new String(Base64.decode(s, BASE64_FLAGS));
    }


    /**
     * An "interior" code is one whose text Utils.isTaltevoUrl accepts.
     */
    public static boolean isInteriorQR(String url) {
        return Utils.isTaltevoUrl(url);
    }


    /**
     * 判断是否Base64
     */
    public static boolean isBase64String(String inputString) throws IOException {
        // Only the characters are checked, not the length or where padding sits; null or empty
        // input returns false.
        boolean isValidBase64 = false;//转换是否成功
        if (TextUtils.isEmpty(inputString)) return false;

        // These flags are fixed, so '-' and '_' always fail the scan.
        boolean do_padding = true;
        boolean do_websafe = false;

        // Check for invalid characters before decoding
        byte[] lastLineBytes = inputString.getBytes();
        int equalsNum = 0;

        // Count trailing '=' in the last two bytes
        for (int i = lastLineBytes.length - 1; (i >= Math.max(0, lastLineBytes.length - 2)); i--) {
            if (do_padding && (lastLineBytes[i] == (byte) '=')) {
                equalsNum++;
            }
        }
        byte[] src = inputString.toString().getBytes();
        for (int i = 0; i < src.length - equalsNum; i++) {
            // Non-ASCII bytes are negative, so the cast gives a value above 'z' and the check
            // rejects them.
            char c = (char) src[i];
            // Check normal Base64 chars
            if (((c < 'a') || (c > 'z')) && ((c < 'A') || (c > 'Z')) && ((c < '0') || (c > '9'))) {
                // Check filesystem/URL-safe Base64 chars
                if (do_websafe && ((c == '-') || (c == '_'))) {
                    continue;
                } else {
                    // Check '+' and '/'
                    if (do_padding && (c == '+') || (c == '/')) {
                        continue;
                    }
                    return isValidBase64;
                }
            }
        }
        isValidBase64 = true;
        return isValidBase64;
    }


    /**
     * 判断是否二维码
     */
    public static boolean isQrCode(Result result) {
        boolean isQrCode = false;
        // A null result counts as not a QR code.
        if (result != null && BarcodeFormat.QR_CODE == result.getBarcodeFormat()) {
            isQrCode = true;
        }
        return isQrCode;
    }

    /**
     * 验证是否为有效的条形码
     */
    public static boolean isValidBarCode(String resultText) {
        boolean isValidBarCode = false;
        if(!Utils.isNullString(resultText)) {
            String barcodeText = resultText;
            // matches() needs the whole text to be exactly 8 or 13 ASCII digits.
            String regEx = "\\d{8}|\\d{13}";
            Pattern pattern = Pattern.compile(regEx);
            Matcher matcher = pattern.matcher(barcodeText);
            if (matcher.matches()) {
                char[] arr = barcodeText.toCharArray();
                int checkNum = arr[arr.length - 1] - '0';
                int odd = 0;
                int even = 0;
                // Counting from the digit left of the check digit, digits weigh 3, 1, 3, ... For 4006381333931: odd=20,
                // even=23, 20+3*23=89, (10-9)%10=1, which matches the last digit.
                for (int i = 0; i < arr.length - 1; i++) {
                    if ((arr.length - i) % 2 == 1) {
                        odd += arr[i] - '0';
                    } else {
                        even += arr[i] - '0';
                    }
                }
                // The outer % 10 turns a sum that is already a multiple of 10 into check digit 0
                // rather than 10, e.g. a sum of 90 gives (10-0)%10=0.
                int genCheckNum = (10 - (odd + 3 * even) % 10) % 10;
                if (checkNum == genCheckNum) {
                    isValidBarCode = true;
                }
            }
        }
        return isValidBarCode;
    }

}

package com.taltevo.android.support.qrcode.common;

import com.taltevo.rest.qrcode.QRCodeSource;

/**
 * Where the next scan comes from (set just before the scanner opens).
 */
public class QRCodeConst {
    public static QRCodeSource mQrCodeSource;
}

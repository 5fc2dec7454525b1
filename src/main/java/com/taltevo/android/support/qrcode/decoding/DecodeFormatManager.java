/*
 * Fixed lists of barcode formats grouped by kind, for configuring a decoder. The QR and Data
 * Matrix lists hold one format each, and the one-dimensional list holds nine product and
 * industrial codes.
 */
package com.taltevo.android.support.qrcode.decoding;

import com.google.zxing.BarcodeFormat;

import java.util.Arrays;
import java.util.List;

/**
 * The code formats the scanner looks for.
 */
public final class DecodeFormatManager {

    /**
     * Arrays.asList gives fixed-size lists, so adding or removing throws; copy a list first to
     * combine sets.
     */
    public static final List<BarcodeFormat> QR_CODE_FORMATS = Arrays.asList(BarcodeFormat.QR_CODE);
    public static final List<BarcodeFormat> DATA_MATRIX_FORMATS = Arrays.asList(BarcodeFormat.DATA_MATRIX);
    public static final List<BarcodeFormat> ONE_D_FORMATS = Arrays.asList(BarcodeFormat.UPC_A, BarcodeFormat.UPC_E,
            BarcodeFormat.EAN_13, BarcodeFormat.EAN_8, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
            BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR);

    private DecodeFormatManager() {
    }
}

package com.taltevo.android.support.qrcode;

import com.taltevo.rest.barcode.BarcodeDTO;

/**
 * The server's answer for a scanned bar code; null when the check failed.
 */
public class CheckBarcodeResultEvent {

    private final BarcodeDTO barcodeDTO;

    public CheckBarcodeResultEvent(BarcodeDTO barcodeDTO) {
        this.barcodeDTO = barcodeDTO;
    }

    public BarcodeDTO getBarcodeDTO() {
        return barcodeDTO;
    }
}

/*
 * Carries only the barcode string to be checked.
 */
package com.taltevo.rest.barcode;

public class CheckBarcodeCommand {
    private String barcode;

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }
}

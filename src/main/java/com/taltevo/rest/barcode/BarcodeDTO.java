/*
 * A barcode's type code and a url, read through getters only.
 */
package com.taltevo.rest.barcode;

public class BarcodeDTO {
    private Byte type;
    private String url;

    public Byte getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }
}

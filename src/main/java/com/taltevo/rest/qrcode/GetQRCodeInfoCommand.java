/*
 * Asks for a QR code by qrid, plus a source code held as a nullable Byte.
 */
package com.taltevo.rest.qrcode;

public class GetQRCodeInfoCommand {
    private String qrid;
    private Byte source;

    public void setQrid(String qrid) {
        this.qrid = qrid;
    }

    public void setSource(Byte source) {
        this.source = source;
    }
}

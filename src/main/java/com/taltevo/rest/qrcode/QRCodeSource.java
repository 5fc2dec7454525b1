/*
 * Byte codes for QR code sources, read through getCode; FLOW is 1.
 */
package com.taltevo.rest.qrcode;

public enum QRCodeSource {
    FLOW((byte) 1);

    private byte code;

    QRCodeSource(byte code) {
        this.code = code;
    }

    public byte getCode() {
        return code;
    }
}

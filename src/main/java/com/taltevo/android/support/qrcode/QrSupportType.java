/*
 * Lists the supported QR kinds with fixed integer codes; fromCode maps a code back and returns
 * null when no code matches, such as 7.
 */
package com.taltevo.android.support.qrcode;

public enum QrSupportType {
    UNKNOWN(0),
    FAMILY(1),
    GROUP(2),
    BIZ(3),
    POST(4),
    URL(5),
    DOWNLOAD(6);

    private int code;
    QrSupportType(int code) {this.code = code;}
    public int getCode() { return this.code; }

    public static QrSupportType fromCode(int code) {
        for (QrSupportType me : values()) {
            if (me.getCode() == code) {
                return me;
            }
        }
        return null;
    }
}

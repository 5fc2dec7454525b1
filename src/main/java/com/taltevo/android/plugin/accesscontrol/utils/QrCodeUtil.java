package com.taltevo.android.plugin.accesscontrol.utils;

import android.text.TextUtils;

import com.taltevo.android.plugin.accesscontrol.model.QrKey;

/**
 * The text of a door-access QR code for each door driver.
 */
public class QrCodeUtil {

    private static long sInitTime;

    /** Starts the validity of the LINGLING codes made from now on. */
    public static void init() {
        sInitTime = System.currentTimeMillis();
    }

    /** Lift-control code: id, storey, level, valid-until time and keys. */
    public static String createLinglingQrCode(QrKey qrKey) {
        String keys = qrKey.getKeys() == null ? "" : TextUtils.join(",", qrKey.getKeys());
        return qrKey.getLinglingId() + ";" + qrKey.getAuthStorey() + ";" + qrKey.getAuthLevel() + ";"
                + (sInitTime + qrKey.getQrTimeout()) + ";" + keys;
    }

    public static String createZlQrCode(String qrCodeKey) {
        return qrCodeKey;
    }

    /** Flap-door code: the key plus the time window (server time / interval) it is valid in. */
    public static String createZlQrCodeForFlapDoor(String qrCodeKey, long currentTime, long interval) {
        return qrCodeKey + ";" + (interval > 0 ? currentTime / interval : currentTime);
    }
}

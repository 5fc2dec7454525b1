// Stand-in for the iData hand-held scanner SDK (its ScannerInerface class drives the device's scan
// service; not served by any registry): keeps each setting in memory; no scan head exists here, so
// no SCANRESULT broadcast ever comes from it.
package com.taltevo.android.vendor.modual.idata;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class ScannerInerface {

    private static ScannerInerface sInstance;

    /** The last value given for each setting, by method name. */
    public final Map<String, Object> settings = new LinkedHashMap<>();

    public static synchronized ScannerInerface getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ScannerInerface();
        }
        return sInstance;
    }

    private void set(String name, Object value) {
        settings.put(name, value);
    }

    public void ShowUI() { set("ShowUI", true); }
    /**
     * Unlike the iData class, which passes these calls on to the device's scan service, each
     * method here only stores a value in settings: open and close share the "open" key, and
     * scan_start and scan_stop share "scanning".
     */
    public void open() { set("open", true); }
    public void close() { set("open", false); }
    public void scan_start() { set("scanning", true); }
    public void scan_stop() { set("scanning", false); }
    public void lockScanKey() { set("scanKeyLocked", true); }
    public void unlockScanKey() { set("scanKeyLocked", false); }
    public void setCharSetMode(int mode) { set("charSetMode", mode); }
    public void setOutputMode(int mode) { set("outputMode", mode); }
    public void enablePlayBeep(boolean enable) { set("playBeep", enable); }
    public void enableFailurePlayBeep(boolean enable) { set("failurePlayBeep", enable); }
    public void enablePlayVibrate(boolean enable) { set("playVibrate", enable); }
    public void enablePower(boolean enable) { set("power", enable); }
    public void enableAddKeyValue(int value) { set("addKeyValue", value); }
    public void enablShowNoticeIcon(boolean enable) { set("showNoticeIcon", enable); }
    public void enablShowAPPIcon(boolean enable) { set("showAppIcon", enable); }
    public void addPrefix(String text) { set("prefix", text); }
    public void addSuffix(String text) { set("suffix", text); }
    public void interceptTrimleft(int num) { set("trimLeft", num); }
    public void interceptTrimright(int num) { set("trimRight", num); }
    public void lightSet(boolean enable) { set("light", enable); }
    public void timeOutSet(int value) { set("timeOut", value); }
    public void filterCharacter(String text) { set("filterCharacter", text); }
    public void continceScan(boolean enable) { set("continuousScan", enable); }
    public void intervalSet(int value) { set("interval", value); }
    public void SetErrorBroadCast(boolean enable) { set("errorBroadcast", enable); }
    public void resultScan() { set("resultScan", true); }
    public void scanKeySet(int keycode, int value) { set("scanKey" + keycode, value); }
}

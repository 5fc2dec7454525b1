package com.taltevo.android.scan.logon;

/**
 * The PC was logged on with the scanned code.
 */
public class LogonSucByScanEvent {
}

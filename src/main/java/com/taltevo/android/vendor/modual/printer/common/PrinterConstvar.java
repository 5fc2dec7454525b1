package com.taltevo.android.vendor.modual.printer.common;

/**
 * The address of the printer last connected.
 */
public class PrinterConstvar {
    public static String connectedBtAddress;
}

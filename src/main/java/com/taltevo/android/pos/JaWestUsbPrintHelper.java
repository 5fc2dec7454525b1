/*
 * open only checks that the USB service exists and that at least one USB device of any kind is
 * attached, then creates a PrinterInstance; close just drops it. getPrinterInstance is null before
 * a successful open and after close.
 */
package com.taltevo.android.pos;

import android.content.Context;
import android.hardware.usb.UsbManager;

import com.android.print.sdk.PrinterInstance;

/**
 * The USB receipt printer of the JaWest POS: open() needs a USB device attached.
 */
public class JaWestUsbPrintHelper {

    private Context context;
    private PrinterInstance printerInstance;

    public JaWestUsbPrintHelper(Context context) {
        this.context = context;
    }

    public PosCallResult open() {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null || usbManager.getDeviceList().isEmpty()) {
            return PosCallResult.failResult("JaWestUsbPrintHelper open error, no usb printer");
        }
        // No device or connection is passed to the instance here.
        printerInstance = new PrinterInstance();
        return PosCallResult.sucResult();
    }

    public PosCallResult close() {
        printerInstance = null;
        return PosCallResult.sucResult();
    }

    public PrinterInstance getPrinterInstance() {
        return printerInstance;
    }
}

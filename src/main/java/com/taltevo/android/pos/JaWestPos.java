/*
 * Exposes a point-of-sale bridge over two separate device channels. A serial line sends price
 * strings through SerialHelper. A USB receipt printer takes formatting and print calls, which are
 * forwarded to PrintUtils with the printer instance held by JaWestUsbPrintHelper. Each channel's
 * helper lives in a field that its open method creates and later calls reuse; the other methods
 * return a failure result without touching the device while that field is still null. Every method
 * returns a PosCallResult, and onRecycle closes and discards both helpers so the next open call
 * starts over.
 */
package com.taltevo.android.pos;

import android.content.Context;

import com.taltevo.android.serial.port.SerialHelper;
import com.taltevo.android.support.json.JSONArray;

public class JaWestPos {

    /**
     * Used only to build the USB print helper in JWPOpenUsbPrinter.
     */
    private Context context;
    private JaWestUsbPrintHelper jaWestUsbPrintHelper;
    /**
     * Created by the first JWPOpenSerial call and shared by every serial method; JWPCloseSerial
     * closes it but keeps it, so a later open reuses the same object.
     */
    private SerialHelper serialHelper;

    public JaWestPos(Context context) {
        this.context = context;
    }

    @PosInterface(value = "JWPOpenSerial", params = {"port", "baudRate"})
    public PosCallResult JWPOpenSerial(String port, int baudRate) {
        // Three cases: with no helper yet, one is created with the given settings and opened; with
        // the same port and baud rate and an open port, success returns without reopening;
        // otherwise the port is opened again, after the new settings are applied and the old
        // connection closed when they differ. For example, port A at 9600 opened twice succeeds at
        // once the second time, while a following call for port A at 115200 closes and reopens at
        // 115200.
        if (serialHelper == null) {
            serialHelper = new SerialHelper(port, baudRate);
        } else {
            // Settings match but the port is closed: control falls through to open() below with
            // the existing helper.
            if (port.equals(serialHelper.getPort()) && baudRate == serialHelper.getBaudRate()) {
                if (serialHelper.isOpen()) {
                    return PosCallResult.sucResult();
                }
            } else {
                // The new settings are stored before close() so that the open() that follows uses
                // them.
                serialHelper.setBaudRate(baudRate);
                serialHelper.setPort(port);
                serialHelper.close();
            }
        }
        return serialHelper.open();

    }

    @PosInterface(value = "JWPUpdatePrice", params = "price")
    public PosCallResult JWPUpdatePrice(String price) {
        if (serialHelper == null) {
            return PosCallResult.failResult("JWPUpdatePrice error 请先调用JWPOpenSerial方法");
        } else {
            // Only checks that the helper exists, not that it is open; the outcome of the write is
            // whatever sendText reports.
            return serialHelper.sendText(price);
        }
    }

    @PosInterface(value = "JWPRestPrice")
    public PosCallResult JWPRestPrice() {
        if (serialHelper == null) {
            return PosCallResult.failResult("JWPRestPrice error 请先调用JWPOpenSerial方法");
        } else {
            // Resets the display by sending the fixed text "0.00" along the same path as
            // JWPUpdatePrice.
            return serialHelper.sendText("0.00");
        }
    }

    @PosInterface(value = "JWPCloseSerial")
    public PosCallResult JWPCloseSerial() {
        if (serialHelper == null) {
            return PosCallResult.failResult("JWPCloseSerial error 请先调用JWPOpenSerial方法");
        } else {
            // The helper stays in the field after closing, so the next JWPOpenSerial takes its
            // reuse path.
            return serialHelper.close();
        }
    }

    @PosInterface(value = "JWPOpenUsbPrinter")
    public PosCallResult JWPOpenUsbPrinter() {
        // Created lazily once; repeated calls only call open() again on the same helper.
        if (jaWestUsbPrintHelper == null) {
            jaWestUsbPrintHelper = new JaWestUsbPrintHelper(context);
        }
        return jaWestUsbPrintHelper.open();
    }

    @PosInterface(value = "JWPInitPrinter")
    public PosCallResult JWPInitPrinter() {
        if (jaWestUsbPrintHelper == null) {
            return PosCallResult.failResult("JWPInitPrinter error 请先调用JWPOpenPrinter方法");
        } else {
            // This null check covers only the helper; a null printer instance inside it is
            // reported by PrintUtils as its own failure, and the same holds for every printer
            // method below.
            return PrintUtils.init(jaWestUsbPrintHelper.getPrinterInstance());
        }
    }

    @PosInterface(value = "JWPPrintText", params = "text")
    public PosCallResult JWPPrintText(String text) {
        if (jaWestUsbPrintHelper == null) {
            return PosCallResult.failResult("JWPPrintText error 请先调用JWPOpenPrinter方法");
        } else {
            return PrintUtils.printText(jaWestUsbPrintHelper.getPrinterInstance(), text);
        }
    }

    @PosInterface(value = "JWPSetEncoding", params = "encoding")
    public PosCallResult JWPSetEncoding(String encoding) {
        if (jaWestUsbPrintHelper == null) {
            return PosCallResult.failResult("JWPSetEncoding error 请先调用JWPOpenPrinter方法");
        } else {
            return PrintUtils.setEncoding(jaWestUsbPrintHelper.getPrinterInstance(), encoding);
        }
    }

    @PosInterface(value = "JWPSetCharacterMultiple", params = {"x", "y"})
    public PosCallResult JWPSetCharacterMultiple(int x, int y) {
        if (jaWestUsbPrintHelper == null) {
            return PosCallResult.failResult("JWPSetCharacterMultiple error 请先调用JWPOpenPrinter方法");
        } else {
            return PrintUtils.setCharacterMultiple(jaWestUsbPrintHelper.getPrinterInstance(), x, y);
        }
    }

    @PosInterface(value = "JWPSetLeftMargin", params = {"nL", "nH"})
    public PosCallResult JWPSetLeftMargin(int nL, int nH) {
        if (jaWestUsbPrintHelper == null) {
            return PosCallResult.failResult("JWPSetLeftMargin error 请先调用JWPOpenPrinter方法");
        } else {
            return PrintUtils.setLeftMargin(jaWestUsbPrintHelper.getPrinterInstance(), nL, nH);
        }
    }

    @PosInterface(value = "JWPSetPrintModel", params = {"isBold", "isDoubleHeight", "isDoubleWidth", "isUnderLine"})
    public PosCallResult JWPSetPrintModel(boolean isBold, boolean isDoubleHeight, boolean isDoubleWidth, boolean isUnderLine) {
        if (jaWestUsbPrintHelper == null) {
            return PosCallResult.failResult("JWPSetPrintModel error 请先调用JWPOpenPrinter方法");
        } else {
            return PrintUtils.setPrintModel(jaWestUsbPrintHelper.getPrinterInstance(), isBold, isDoubleHeight, isDoubleWidth, isUnderLine);
        }
    }

    @PosInterface(value = "JWPSetPrinter", params = "command")
    public PosCallResult JWPSetPrinter(int command) {
        if (jaWestUsbPrintHelper == null) {
            return PosCallResult.failResult("JWPSetPrinter error 请先调用JWPOpenPrinter方法");
        } else {
            return PrintUtils.setPrinter(jaWestUsbPrintHelper.getPrinterInstance(), command);
        }
    }

    @PosInterface(value = "JWPSetPrinterValue", params = {"command", "value"})
    public PosCallResult JWPSetPrinterValue(int command, int value) {
        if (jaWestUsbPrintHelper == null) {
            return PosCallResult.failResult("JWPSetPrinterValue error 请先调用JWPOpenPrinter方法");
        } else {
           return PrintUtils.setPrinter(jaWestUsbPrintHelper.getPrinterInstance(), command, value);
        }
    }

    @PosInterface(value = "JWPSetFont", params = {"width", "height", "bold", "underline"})
    public PosCallResult JWPSetFont(int width, int height, int bold, int underline) {
        if (jaWestUsbPrintHelper == null) {
            return PosCallResult.failResult("JWPSetFont error 请先调用JWPOpenPrinter方法");
        } else {
            return PrintUtils.setFont(jaWestUsbPrintHelper.getPrinterInstance(), width, height, bold, underline);
        }
    }

    @PosInterface(value = "JWPPrintTable", params = {"column", "regular", "columnWidth", "rows", "alignLeft"})
    public PosCallResult JWPPrintTable(String column, String regular, JSONArray columnWidth, JSONArray rows, boolean alignLeft) {
        if (jaWestUsbPrintHelper == null) {
            return PosCallResult.failResult("JWPPrintTable error 请先调用JWPOpenPrinter方法");
        } else {
            // Converts the JSON arrays into the plain arrays PrintUtils expects, keeping each
            // element at its index; empty JSON arrays give empty Java arrays.
            int[] columnWidthArray = new int[columnWidth.length()];
            for (int i = 0; i < columnWidth.length(); i++) {
                columnWidthArray[i] = columnWidth.optInt(i);
            }
            String[] rowArray = new String[rows.length()];
            for (int i = 0; i < rows.length(); i++) {
                rowArray[i] = rows.optString(i);
            }
            // column, regular and alignLeft pass through unchanged; PrintUtils.printTable decides
            // how they shape the table.
            return PrintUtils.printTable(jaWestUsbPrintHelper.getPrinterInstance(), column, regular, columnWidthArray, rowArray, alignLeft);
        }
    }

    @PosInterface(value = "JWPPrintClose")
    public PosCallResult JWPPrintClose() {
        if (jaWestUsbPrintHelper == null) {
            return PosCallResult.failResult("JWPPrintClose error 请先调用JWPOpenPrinter方法");
        } else {
            // Like JWPCloseSerial, this keeps the helper, so the printer methods still get past
            // their null check after closing.
            return jaWestUsbPrintHelper.close();
        }
    }

    /**
     * Teardown for when the owner is done: closes each channel that exists and nulls its field, so
     * the next JWPOpenSerial or JWPOpenUsbPrinter builds a new helper; the close results are
     * ignored.
     */
    public void onRecycle() {
        if (jaWestUsbPrintHelper != null) {
            jaWestUsbPrintHelper.close();
            jaWestUsbPrintHelper = null;
        }
        if (serialHelper != null) {
            serialHelper.close();
            serialHelper = null;
        }
    }
}

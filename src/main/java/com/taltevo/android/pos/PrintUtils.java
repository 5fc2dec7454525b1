/*
 * Stateless wrappers that forward printer commands to a PrinterInstance and turn each call into a
 * PosCallResult. Every method first checks the instance for null and, if it is null, returns a
 * failure naming the method instead of calling it. Otherwise it makes the call and reports
 * success, with setFont the one method that inspects the printer's return value.
 */
package com.taltevo.android.pos;

import com.android.print.sdk.PrinterInstance;
import com.android.print.sdk.Table;

public class PrintUtils {

    /**
     * Success is reported as soon as the call returns; the printer's own response is not checked
     * here or in the other methods apart from setFont.
     */
    public static PosCallResult init(PrinterInstance printerInstance) {
        if (printerInstance != null) {
            printerInstance.init();
            return PosCallResult.sucResult();
        } else {
            return PosCallResult.failResult("PrintUtils init error, printerInstance is null");
        }
    }

    public static PosCallResult printText(PrinterInstance printerInstance, String text) {
        if (printerInstance != null) {
            printerInstance.printText(text);
            return PosCallResult.sucResult();
        } else {
            return PosCallResult.failResult("PrintUtils printText error, printerInstance is null");
        }
    }

    public static PosCallResult setEncoding(PrinterInstance printerInstance, String encoding) {
        if (printerInstance != null) {
            printerInstance.setEncoding(encoding);
            return PosCallResult.sucResult();
        } else {
            return PosCallResult.failResult("PrintUtils setEncoding error, printerInstance is null");
        }
    }

    public static PosCallResult setCharacterMultiple(PrinterInstance printerInstance, int x, int y) {
        if (printerInstance != null) {
            printerInstance.setCharacterMultiple(x, y);
            return PosCallResult.sucResult();
        } else {
            return PosCallResult.failResult("PrintUtils setCharacterMultiple error, printerInstance is null");
        }
    }

    public static PosCallResult setLeftMargin(PrinterInstance printerInstance, int nL, int nH) {
        if (printerInstance != null) {
            printerInstance.setLeftMargin(nL, nH);
            return PosCallResult.sucResult();
        } else {
            return PosCallResult.failResult("PrintUtils setLeftMargin error, printerInstance is null");
        }
    }

    public static PosCallResult setPrintModel(PrinterInstance printerInstance, boolean isBold, boolean isDoubleHeight, boolean isDoubleWidth, boolean isUnderLine) {
        if (printerInstance != null) {
            printerInstance.setPrintModel(isBold, isDoubleHeight, isDoubleWidth, isUnderLine);
            return PosCallResult.sucResult();
        } else {
            return PosCallResult.failResult("PrintUtils setPrintModel error, printerInstance is null");
        }
    }

    public static PosCallResult setPrinter(PrinterInstance printerInstance, int command) {
        if (printerInstance != null) {
            printerInstance.setPrinter(command);
            return PosCallResult.sucResult();
        } else {
            return PosCallResult.failResult("PrintUtils setPrinter error, printerInstance is null");
        }
    }

    /**
     * Overload of setPrinter for commands that take a value; its failure text matches the
     * one-argument form, so the message alone does not tell the two apart.
     */
    public static PosCallResult setPrinter(PrinterInstance printerInstance, int command, int value) {
        if (printerInstance != null) {
            printerInstance.setPrinter(command, value);
            return PosCallResult.sucResult();
        } else {
            return PosCallResult.failResult("PrintUtils setPrinter error, printerInstance is null");
        }
    }

    public static PosCallResult setFont(PrinterInstance printerInstance, int width, int height, int bold, int underline) {
        if (printerInstance != null) {
            // A return of 0 means success and any other value becomes a failure with a
            // parameter-error description, e.g. 0 gives sucResult and 1 gives failResult.
            int result = printerInstance.setFont(width, height, bold, underline);
            return result == 0 ? PosCallResult.sucResult() : PosCallResult.failResult("PrintUtils setFont error, 参数错误");
        } else {
            return PosCallResult.failResult("PrintUtils setFont error, printerInstance is null");
        }
    }

    public static PosCallResult printTable(PrinterInstance printerInstance, String column, String regular, int[] columnWidth, String[] rows, boolean alignLeft) {
        if (printerInstance != null) {
            // The table is built from the column and regular strings plus the widths array; how
            // they are read is up to the Table class.
            Table table = new Table(column, regular, columnWidth);
            //设置每一行的内容
            for (String row : rows) {
                table.addRow(row);
            }
            //设置右对齐
            table.setColumnAlignRight(!alignLeft);
            printerInstance.printTable(table);
            return PosCallResult.sucResult();
        } else {
            return PosCallResult.failResult("PrintUtils printTable error, printerInstance is null");
        }
    }
}

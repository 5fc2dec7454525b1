// Stand-in for the USB receipt-printer SDK (not served by any registry): no device; each command it is given is recorded as one
// line of text ("text:...", "table:...", ...), readable with getRecord().
package com.android.print.sdk;

import java.util.ArrayList;
import java.util.List;

public class PrinterInstance {

    private final List<String> record = new ArrayList<>();

    public List<String> getRecord() {
        return record;
    }

    public void init() {
        record.add("init");
    }

    public void printText(String text) {
        record.add("text:" + text);
    }

    public void setEncoding(String encoding) {
        record.add("encoding:" + encoding);
    }

    public void setCharacterMultiple(int x, int y) {
        record.add("multiple:" + x + "," + y);
    }

    public void setLeftMargin(int nL, int nH) {
        record.add("leftMargin:" + nL + "," + nH);
    }

    public void setPrintModel(boolean isBold, boolean isDoubleHeight, boolean isDoubleWidth, boolean isUnderLine) {
        record.add("model:" + isBold + "," + isDoubleHeight + "," + isDoubleWidth + "," + isUnderLine);
    }

    public void setPrinter(int command) {
        record.add("printer:" + command);
    }

    public void setPrinter(int command, int value) {
        record.add("printer:" + command + "," + value);
    }

    // 0 = taken; -1 = out of the ESC/POS ranges (size 0-7, bold 0-1, underline 0-2), not recorded
    public int setFont(int width, int height, int bold, int underline) {
        if (width < 0 || width > 7 || height < 0 || height > 7 || bold < 0 || bold > 1 || underline < 0 || underline > 2) {
            return -1;
        }
        record.add("font:" + width + "," + height + "," + bold + "," + underline);
        return 0;
    }

    public void printTable(Table table) {
        record.add("table:" + table.render());
    }
}

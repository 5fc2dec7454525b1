// Stand-in for the USB receipt-printer SDK (not served by any registry): a text table; cells are split by the "regular"
// separator and padded to the column widths (a non-ASCII character counts two).
package com.android.print.sdk;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Table {

    private final String column;
    private final String regular;
    private final int[] columnWidth;
    private final List<String> rows = new ArrayList<>();
    private boolean alignRight;

    public Table(String column, String regular, int[] columnWidth) {
        this.column = column;
        this.regular = regular;
        this.columnWidth = columnWidth;
    }

    public void addRow(String row) {
        rows.add(row);
    }

    // right-aligns every column but the first
    public void setColumnAlignRight(boolean alignRight) {
        this.alignRight = alignRight;
    }

    String render() {
        StringBuilder out = new StringBuilder();
        List<String> lines = new ArrayList<>();
        lines.add(column);
        lines.addAll(rows);
        for (String line : lines) {
            String[] cells = line.split(Pattern.quote(regular), -1);
            for (int i = 0; i < cells.length; i++) {
                StringBuilder pad = new StringBuilder();
                for (int w = width(cells[i]); i < columnWidth.length && w < columnWidth[i]; w++) {
                    pad.append(' ');
                }
                out.append(alignRight && i > 0 ? pad + cells[i] : cells[i] + pad);
            }
            out.append('\n');
        }
        return out.toString();
    }

    private static int width(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            w += s.charAt(i) < 0x80 ? 1 : 2;
        }
        return w;
    }
}

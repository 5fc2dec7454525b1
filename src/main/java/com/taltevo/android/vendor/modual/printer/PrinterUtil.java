/*
 * Formats receipt text for a printer driven through WorkService.workThread. The print methods each
 * skip empty input, fill Bundles with integer and string parameters, and pass them to handleCmd
 * with numeric command codes, always sending the text command last. The two splicing methods
 * return plain strings laid out for a 32-character line, padding with spaces so that one or two
 * numbers sit in fixed columns. They wrap long text across several lines. appendMiddleNum and
 * appendLastNum build the fixed-width number fields that splicingTwoNum places after the label.
 */
package com.taltevo.android.vendor.modual.printer;

import android.os.Bundle;
import android.text.TextUtils;

import com.taltevo.android.tools.ValidatorUtil;
import com.taltevo.android.vendor.modual.printer.common.WorkService;

public class PrinterUtil {

    // 一行最大字符数
    private static final int MAX_CHAR_EACH_LINE = 32;

    // 标题
    public static void printTitle(String content) {
        // Unlike the other print methods, this one sends only the alignment command and then the
        // text, with intpara3 set to 1; the code-page bundle it builds is never passed to
        // handleCmd.
        if (!TextUtils.isEmpty(content)) {
            Bundle dataTextOut = new Bundle();
            dataTextOut.putInt("intpara4", 0);
            dataTextOut.putInt("intpara2", 0);
            dataTextOut.putInt("intpara3", 1);
            dataTextOut.putInt("intpara5", 8);
            dataTextOut.putString("strpara1", content);
            dataTextOut.putString("strpara2", "GBK");

            Bundle dataCP = new Bundle();
            dataCP.putInt("intpara1", 15);
            dataCP.putInt("intpara2", 255);

            Bundle dataAlign = new Bundle();
            dataAlign.putInt("intpara1", 1);

            WorkService.workThread.handleCmd(100112, dataAlign);
            WorkService.workThread.handleCmd(100110, dataTextOut);
        }
    }

    // 居中显示打印内容
    public static void printContentMiddle(String content) {
        if (!TextUtils.isEmpty(content)) {
            Bundle dataTextOut = new Bundle();
            dataTextOut.putInt("intpara4", 0);
            dataTextOut.putInt("intpara2", 0);
            dataTextOut.putInt("intpara3", 0);
            dataTextOut.putInt("intpara5", 0); // 0bold
            dataTextOut.putString("strpara1", content);
            dataTextOut.putString("strpara2", "GBK");

            Bundle dataCP = new Bundle();
            dataCP.putInt("intpara1", 15);
            dataCP.putInt("intpara2", 255);

            Bundle dataAlign = new Bundle();
            dataAlign.putInt("intpara1", 1);

            Bundle dataInt1 = new Bundle();
            dataInt1.putInt("intpara1", 40);

            // The code-page and alignment commands go to the work thread before the text command,
            // so the text is the last command queued for each call.
            WorkService.workThread.handleCmd(100118, dataCP);
            WorkService.workThread.handleCmd(100112, dataAlign);
            WorkService.workThread.handleCmd(100110, dataTextOut);
        }
    }

    // 打印内容
    public static void printContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            Bundle dataTextOut = new Bundle();
            dataTextOut.putInt("intpara4", 0);
            dataTextOut.putInt("intpara2", 0);
            dataTextOut.putInt("intpara3", 0);
            dataTextOut.putInt("intpara5", 0); // 0bold
            dataTextOut.putString("strpara1", content);
            dataTextOut.putString("strpara2", "GBK");

            Bundle dataCP = new Bundle();
            dataCP.putInt("intpara1", 15);
            dataCP.putInt("intpara2", 255);

            Bundle dataAlign = new Bundle();
            dataAlign.putInt("intpara1", 0);

            Bundle dataInt1 = new Bundle();
            dataInt1.putInt("intpara1", 32);

            WorkService.workThread.handleCmd(100118, dataCP);
            WorkService.workThread.handleCmd(100112, dataAlign);
            WorkService.workThread.handleCmd(100110, dataTextOut);
        }
    }

    // 打印加粗内容
    public static void printHighlightedContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            Bundle dataTextOut = new Bundle();
            dataTextOut.putInt("intpara4", 0);
            dataTextOut.putInt("intpara2", 0);
            dataTextOut.putInt("intpara3", 0);
            dataTextOut.putInt("intpara5", 8); // 8bold
            dataTextOut.putString("strpara1", content);
            dataTextOut.putString("strpara2", "GBK");

            Bundle dataCP = new Bundle();
            dataCP.putInt("intpara1", 15);
            dataCP.putInt("intpara2", 255);

            Bundle dataAlign = new Bundle();
            dataAlign.putInt("intpara1", 0);

            WorkService.workThread.handleCmd(100118, dataCP);
            WorkService.workThread.handleCmd(100112, dataAlign);
            WorkService.workThread.handleCmd(100110, dataTextOut);
        }
    }

    // 打印加粗更大的内容
    public static void printHighlightedBigContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            Bundle dataTextOut = new Bundle();
            dataTextOut.putInt("intpara4", 0);
            dataTextOut.putInt("intpara2", 0);
            dataTextOut.putInt("intpara3", 1);
            dataTextOut.putInt("intpara5", 8); // 8bold
            dataTextOut.putString("strpara1", content);
            dataTextOut.putString("strpara2", "GBK");

            Bundle dataCP = new Bundle();
            dataCP.putInt("intpara1", 15);
            dataCP.putInt("intpara2", 255);

            Bundle dataAlign = new Bundle();
            dataAlign.putInt("intpara1", 0);

            WorkService.workThread.handleCmd(100118, dataCP);
            WorkService.workThread.handleCmd(100112, dataAlign);
            WorkService.workThread.handleCmd(100110, dataTextOut);
        }
    }

    /**
     * Returns null for empty content, otherwise newline-terminated lines with num1 and num2
     * appended after the first line's label; empty numbers print as "0".
     */
    public static String splicingTwoNum(String content, String num1, String num2) {
        String msg = null;
        if (TextUtils.isEmpty(content)) {
            return msg;
        } else {
            if (TextUtils.isEmpty(num1)) {
                num1 = "0";
            }
            if (TextUtils.isEmpty(num2)) {
                num2 = "0";
            }
            // Lengths here and below are whatever ValidatorUtil.getCharacterCount reports, not
            // String.length(); the loops still index by String.length().
            int ContentLength = ValidatorUtil.getCharacterCount(content);
            if (ContentLength <= MAX_CHAR_EACH_LINE / 2) {   // 一行，两个数字
                StringBuffer sb = new StringBuffer();
                sb.append(content);
                int charNum = ValidatorUtil.getCharacterCount(content);
                int differ = 0;
                // Pads to 16 when the count is even and to 15 when it is odd. For example, a count
                // of 4 gets 12 spaces, making a 16-wide label, while a count of 5 gets 10 spaces,
                // making it 15 wide.
                if (charNum % 2 == 0) {
                    differ = (MAX_CHAR_EACH_LINE / 2) - charNum;
                } else {
                    differ = (MAX_CHAR_EACH_LINE / 2) - charNum - 1;
                }
                for (int i = 0; i < differ; i++) {
                    sb.append(" ");
                }
                // With one-digit numbers the middle field is 6 spaces plus the digit (7) and the
                // last field is 8 spaces plus the digit (9), so a 16-wide label fills 16+7+9=32.
                sb.append(appendMiddleNum(sb.toString(), num1) == null ? "" : appendMiddleNum(sb.toString(), num1));
                sb.append(appendLastNum(sb.toString(), num2) == null ? "" : appendLastNum(sb.toString(), num2));
                sb.append("\n");
                return sb.toString();
            } else {  // 两行，或多行
                StringBuffer sb = new StringBuffer();
                String tempStr;
                int lastIndex = 0;
                // Scans end positions from 8 upward and cuts a line whenever the chunk since
                // lastIndex reaches a break condition; only the first cut (lastIndex still 0) gets
                // the two numbers appended.
                for (int i = 8; i <= content.length(); i++) {
                    tempStr = content.substring(lastIndex, i);
                    // Cuts at a count of 15 when adding one more character would jump the count to
                    // 17, so no line exceeds the 16 label width.
                    if (ValidatorUtil.getCharacterCount(tempStr) == 15 && i + 1 <= content.length() && ValidatorUtil.getCharacterCount(content.substring(lastIndex, i + 1)) == 17) {
                        sb.append(tempStr);
                        if (lastIndex == 0) { // lastIndex 为0，说明是第一行
                            sb.append(appendMiddleNum(sb.toString(), num1) == null ? "" : appendMiddleNum(sb.toString(), num1));
                            sb.append(appendLastNum(sb.toString(), num2) == null ? "" : appendLastNum(sb.toString(), num2));
                        }
                        sb.append("\n");
                        lastIndex = i;
                    } else if (ValidatorUtil.getCharacterCount(tempStr) == 16) {
                        sb.append(tempStr);
                        if (lastIndex == 0) {
                            sb.append(appendMiddleNum(sb.toString(), num1) == null ? "" : appendMiddleNum(sb.toString(), num1));
                            sb.append(appendLastNum(sb.toString(), num2) == null ? "" : appendLastNum(sb.toString(), num2));
                        }
                        sb.append("\n");
                        lastIndex = i;
                    }
                    // At the end of the string, any text left after the last cut is written as a
                    // final unpadded line; if the last cut landed exactly on the end, lastIndex
                    // equals the length and nothing is repeated.
                    if (i == content.length() && lastIndex != content.length()) {
                        sb.append(tempStr);
                        sb.append("\n");
                    }

                }
                return sb.toString();
            }
        }
    }

    /**
     * Returns null for empty content, otherwise lines of content with num right-aligned on the
     * first line; an empty num prints as "0".
     */
    public static String splicingNum(String content, String num) {
        String msg = null;
        if (TextUtils.isEmpty(content)) {
            return msg;
        } else {
            if (TextUtils.isEmpty(num)) {
                num = "0";
            }
            // The one-line case applies when content and num together count at most 32.
            int ContentLength = ValidatorUtil.getCharacterCount(content + num);
            int differLength = MAX_CHAR_EACH_LINE - ContentLength;
            StringBuffer sb = new StringBuffer();
            if (differLength >= 0) {   // 一行即可显示完毕
                sb.append(content);
                int differ = 0;
                // Odd leftover space is rounded down to even. For example, a combined count of 12
                // leaves 20 spaces and fills all 32, while 13 leaves 19, gives 18 spaces, and the
                // line ends up 31 wide.
                if (differLength % 2 == 0) {
                    differ = differLength;
                } else {
                    differ = differLength - 1;
                }
                for (int i = 0; i < differ; i++) {
                    sb.append(" ");
                }
                sb.append(num + "\n");
                return sb.toString();
            } else {  // 两行，或多行
                String tempStr;
                int preIndex = 0;
                int numCharLength = ValidatorUtil.getCharacterCount(num);
                int minSpaceLength = 4;
                int nextLineChar = 0;
                // The loop starts at 0, so the first substring is empty; preIndex still 0 means
                // the first line has not been cut yet.
                for (int i = 0; i <= content.length(); i++) {
                    tempStr = content.substring(preIndex, i);
                    if (preIndex == 0) { // 第一行
                        // The first line grows until its text, a 4-space minimum gap and num would
                        // reach 32, then it is padded so num ends at column 32. For example, with
                        // num "120" (count 3) the cut happens at a text count of 25, with 4
                        // spaces.
                        if (ValidatorUtil.getCharacterCount(tempStr) + minSpaceLength + numCharLength >= MAX_CHAR_EACH_LINE) {
                            int firstLineEndSpace = MAX_CHAR_EACH_LINE - ValidatorUtil.getCharacterCount(tempStr) - numCharLength;
                            sb.append(tempStr);
                            for (int j = 0; j < firstLineEndSpace; j++) {
                                sb.append(" ");
                            }
                            sb.append(num + "\n");
                            // The first line's text width becomes the wrap width for every later
                            // line.
                            nextLineChar = ValidatorUtil.getCharacterCount(tempStr);
                            preIndex = i;
                        }
                    } else {
                        // Later lines cut at exactly nextLineChar, or one less when the next
                        // character would push past it; each cut line is padded with spaces to 32.
                        if ((ValidatorUtil.getCharacterCount(tempStr) == nextLineChar - 1 && i + 1 <= content.length() && ValidatorUtil.getCharacterCount(content.substring(preIndex, i + 1)) > nextLineChar) || ValidatorUtil.getCharacterCount(tempStr) == nextLineChar) {
                            sb.append(tempStr);
                            int differ = MAX_CHAR_EACH_LINE - ValidatorUtil.getCharacterCount(tempStr);
                            for (int j = 0; j < differ; j++) {
                                sb.append(" ");
                            }
                            sb.append("\n");
                            preIndex = i;
                        }
                    }

                    // 最后一行
                    if (i == content.length() && preIndex != content.length()) {
                        // The remainder after the last cut is appended without padding or a
                        // number.
                        sb.append(tempStr);
                        sb.append("\n");
                    }
                }
                return sb.toString();
            }
        }
    }

    /**
     * The content argument only decides whether null is returned; the result is spaces plus num.
     */
    private static String appendMiddleNum(String content, String num) {
        String msg = null;
        if (TextUtils.isEmpty(content)) {
            return msg;
        } else {
            if (TextUtils.isEmpty(num)) {
                num = "0";
            }
            StringBuffer sb = new StringBuffer();
            // For lengths 1 to 7 the field is always 7 wide (e.g. "12" becomes 5 spaces + "12");
            // longer numbers get 4 spaces and widen the line.
            switch (num.length()) {
                case 1:
                    sb.append("      ");
                    break;
                case 2:
                    sb.append("     ");
                    break;
                case 3:
                    sb.append("    ");
                    break;
                case 4:
                    sb.append("   ");
                    break;
                case 5:
                    sb.append("  ");
                    break;
                case 6:
                    sb.append(" ");
                    break;
                case 7:
                    break;
                default:
                    sb.append("    ");
                    break;
            }
            sb.append("" + num);
            return sb.toString();
        }
    }

    /**
     * The content argument only triggers the null return; the result is the right-hand number
     * field.
     */
    private static String appendLastNum(String content, String num) {
        String msg = null;
        if (TextUtils.isEmpty(content)) {
            return msg;
        } else {
            if (TextUtils.isEmpty(num)) {
                num = "0";
            }
            StringBuffer sb = new StringBuffer();
            // For lengths 1 to 8 the field is always 9 wide (e.g. "3" becomes 8 spaces + "3");
            // longer numbers get 3 spaces and overflow the line width.
            switch (num.length()) {
                case 1:
                    sb.append("        ");
                    break;
                case 2:
                    sb.append("       ");
                    break;
                case 3:
                    sb.append("      ");
                    break;
                case 4:
                    sb.append("     ");
                    break;
                case 5:
                    sb.append("    ");
                    break;
                case 6:
                    sb.append("   ");
                    break;
                case 7:
                    sb.append("  ");
                    break;
                case 8:
                    sb.append(" ");
                    break;
                default:
                    sb.append("   ");
                    break;
            }
            sb.append(num);
            return sb.toString();
        }
    }

}

/*
 * Wraps a cash drawer, a dot-matrix LCD and an ESC/POS printer from the landetia SDK behind
 * methods marked with PosInterface, each returning a PosCallResult that reports success or
 * failure. Most calls sleep briefly, call the device and, where the device returns a code, count a
 * non-negative code as success. Printer status comes back asynchronously: EPStatus sends a status
 * command and waits on this object's monitor until the ESCSTATUS receiver registered in the
 * constructor decodes the status byte, stores printerStatus and notifies. EPStringCmd and EPCheck
 * both go through EPStatus, and onRecycle closes the LCD and printer and unregisters the receiver.
 */
package com.taltevo.android.pos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Base64;

import com.taltevo.android.support.json.JSONArray;
import com.landetia.sdk.CashDrawer;
import com.landetia.sdk.DotMatrixLCD;
import com.landetia.sdk.ESCPrinter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * UPos 方法
 */
@SuppressWarnings({"WeakerAccess", "unused"})
public class UPos {

    // Public and set only in the constructor, so the null checks in each method matter only if a
    // caller replaces these fields with null.
    public CashDrawer cash = null;
    public DotMatrixLCD lcd = null;
    public ESCPrinter escprter = null;
    // Shared between the broadcast receiver, which writes it, and the thread blocked in EPStatus,
    // which reads it under this object's monitor.
    private PosCallResult printerStatus;
    // Set for the length of one DMLDrawJPEG call so that a second call made meanwhile fails at
    // once instead of mixing its blocks into the first picture.
    private boolean isDrawRunning;

    private Context context;

    public UPos(Context context) {
        cash = new CashDrawer();
        lcd = new DotMatrixLCD();
        escprter = new ESCPrinter();

        this.context = context;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.ESCSTATUS");
        // The receiver stays registered until onRecycle unregisters it, so each instance must be
        // recycled to release it.
        context.registerReceiver(receiver, intentFilter);
    }

    @PosInterface("CDOpen")
    public PosCallResult CDOpen() {
        delay();
        PosCallResult result;
        // A negative code from open, or a null field, both give the same failure result.
        if (null != cash && isSuc(cash.open())) {
            result = PosCallResult.sucResult();
        } else {
            result = PosCallResult.failResult("CDOpen 打开钱箱失败");
        }
        return result;
    }

    @PosInterface("DMLOpen")
    public PosCallResult DMLOpen() {
        delay();
        PosCallResult result;
        if (null != lcd && isSuc(lcd.open())) {
            result = PosCallResult.sucResult();
        } else {
            result = PosCallResult.failResult("DMLOpen 打开点阵屏失败");
        }
        return result;
    }

    @PosInterface("DMLForceOpen")
    public PosCallResult DMLForceOpen() {
        delay();
        PosCallResult result;
        if (null != lcd && isSuc(lcd.forceOpen())) {
            result = PosCallResult.sucResult();
        } else {
            result = PosCallResult.failResult("DMLForceOpen 强制打开点阵屏失败");
        }
        return result;
    }

    @SuppressWarnings("JavadocReference")
    @PosInterface(params = {"n"}, value = "DMLSetBrightness")
    public PosCallResult DMLSetBrightness(int n) {
        delay();
        PosCallResult result;
        if (null != lcd) {
            // The return value of setBrightness is not checked, so this reports success whenever
            // lcd is non-null.
            lcd.setBrightness(n);
            result = PosCallResult.sucResult();
        } else {
            result = PosCallResult.failResult("DMLSetBrightness 设置点阵屏亮度失败");
        }
        return result;
    }

    @SuppressWarnings({"JavadocReference", "UnusedReturnValue"})
    @PosInterface("DMLPowerOff")
    public PosCallResult DMLPowerOff() {
        delay();
        PosCallResult result;
        if (null != lcd) {
            lcd.powerOff();
            result = PosCallResult.sucResult();
        } else {
            result = PosCallResult.failResult("DMLPowerOff 关闭点阵屏失败");
        }
        return result;
    }

    @PosInterface(params = {"text_utf8", "line", "xOffset", "yOffset", "font"}, value = "DMLWriteString")
    public PosCallResult DMLWriteString(String text_utf8, int line, int xOffset, int yOffset, int font) {
        delay();
        PosCallResult result;
        if (null != lcd) {
            // As with brightness, success here only means lcd was non-null; the write itself is
            // not checked.
            lcd.writeString(text_utf8, line, xOffset, yOffset, font);
            result = PosCallResult.sucResult();
        } else {
            result = PosCallResult.failResult("DMLWriteString 写入文本失败");
        }
        return result;
    }

    @SuppressWarnings({"JavadocReference", "UnusedReturnValue"})
    @PosInterface("DMLSkipLine")
    public PosCallResult DMLSkipLine() {
        delay();
        PosCallResult result;
        if (null != lcd && isSuc(lcd.skipLine())) {
            result = PosCallResult.sucResult();
        } else {
            result = PosCallResult.failResult("DMLSkipLine 换行失败");
        }
        return result;
    }

    @PosInterface(params = {"x", "y", "w", "h", "jpegBase64"}, value = "DMLDrawJPEG")
    public PosCallResult DMLDrawJPEG(int x, int y, int w, int h, String jpegBase64) {
        delay();
        PosCallResult result;
        // The finally block below clears the flag, so a failed draw does not block later ones.
        if (!isDrawRunning) {
            isDrawRunning = true;
            try {
                // Expects a "prefix,data" string such as a data URL; with no comma the index
                // throws ArrayIndexOutOfBoundsException, a null argument throws
                // NullPointerException and bad Base64 throws IllegalArgumentException, all caught
                // below as a draw failure.
                byte[] buff = decodeBase64(jpegBase64.split(",")[1]);
                int BLOCK_SIZE = 2048;
                InputStream inputStream = new ByteArrayInputStream(buff);
                // For a ByteArrayInputStream, available() is the whole decoded length, since
                // nothing has been read yet.
                int real_file_size = inputStream.available();
                // Rounds the page count up: 5000 bytes gives 2 full pages plus 904 left over, so 3
                // pages.
                int esc_total_page = real_file_size / BLOCK_SIZE;
                if (real_file_size % BLOCK_SIZE > 0) {
                    esc_total_page += 1;
                }
                int esc_page_num = 0;
                byte[] data;
                // The area and page count are announced before any block is sent; a null lcd
                // throws NullPointerException here and the method fails.
                lcd.drawJPEGFile(x, y, w, h, esc_total_page);
                delay();
                // 按块发送图片数据
                while ((real_file_size > 0)) {
                    // A fresh 2048-byte buffer for each block; the last block reports only its
                    // real length, so any unused tail of the buffer is ignored.
                    data = new byte[2048];
                    if (real_file_size > BLOCK_SIZE) {
                        // Full blocks are numbered from 0, so in the 5000-byte case they are pages
                        // 0 and 1.
                        int real_read_size = inputStream.read(data, 0, BLOCK_SIZE);
                        lcd.sendJPEGdata(esc_page_num, real_read_size, data);
                        real_file_size -= real_read_size;
                        esc_page_num++;
                    } else {
                        // The remainder, 904 bytes in that case, goes out as page 2 with its real
                        // size, and setting the size to 0 ends the loop.
                        if (inputStream.read(data, 0, real_file_size) > 0) {
                            lcd.sendJPEGdata(esc_page_num, real_file_size, data);
                        }
                        real_file_size = 0;
                        esc_page_num = 0;
                    }
                    // Pauses 200 ms after every block, so a 3-page picture adds about 600 ms.
                    delay(200);
                }
                inputStream.close();
                result = PosCallResult.sucResult();
            } catch (NullPointerException | ArrayIndexOutOfBoundsException | IllegalArgumentException | IOException e) {
                e.printStackTrace();
                result = PosCallResult.failResult("DMLDrawJPEG 绘图失败");
            } finally {
                isDrawRunning = false;
            }
        } else {
            result = PosCallResult.failResult("DMLDrawJPEG 正在绘制其他图片，稍后重试");
        }
        return result;
    }

    /**
     * 清除屏幕内容
     */
    @SuppressWarnings({"JavadocReference", "UnusedReturnValue"})
    @PosInterface("DMLClear")
    public PosCallResult DMLClear() {
        delay();
        PosCallResult result;
        if (null != lcd && isSuc(lcd.clear())) {
            result = PosCallResult.sucResult();
        } else {
            result = PosCallResult.failResult("DMLClear 清除屏幕内容失败");
        }
        return result;
    }

    /**
     * 显示屏幕内容
     */
    @SuppressWarnings({"JavadocReference", "UnusedReturnValue"})
    @PosInterface("DMLDisplay")
    public PosCallResult DMLDisplay() {
        delay();
        PosCallResult result;
        if (null != lcd && isSuc(lcd.display())) {
            result = PosCallResult.sucResult();
        } else {
            result = PosCallResult.failResult("DMLDisplay 显示屏幕内容失败");
        }
        return result;
    }

    @SuppressWarnings("JavadocReference")
    @PosInterface("DMLClose")
    public PosCallResult DMLClose() {
        delay();
        PosCallResult result;
        if (null != lcd) {
            lcd.close();
            result = PosCallResult.sucResult();
        } else {
            result = PosCallResult.failResult("DMLClose 关闭点阵屏端口失败");
        }
        return result;
    }

    @PosInterface("EPOpen")
    public PosCallResult EPOpen() {
        delay();
        PosCallResult result;
        if (null != escprter && isSuc(escprter.open())) {
            result = PosCallResult.sucResult();
        } else {
            result = PosCallResult.failResult("EPOpen 打开热敏打印机失败");
        }
        return result;
    }

    @PosInterface("EPForceOpen")
    public PosCallResult EPForceOpen() {
        delay();
        PosCallResult result;
        if (null != escprter && isSuc(escprter.forceOpen())) {
            result = PosCallResult.sucResult();
        } else {
            result = PosCallResult.failResult("EPForceOpen 强制打开热敏打印机失败");
        }
        return result;
    }

    @SuppressWarnings("JavadocReference")
    @PosInterface(params = {"str", "time"}, value = "EPStringCmd")
    public PosCallResult EPStringCmd(String str, long time) {
        // Checks status first; if the printer reports a fault, that failure result is returned and
        // the text is never sent.
        PosCallResult result = EPStatus();
        if (result.isSuc()) {
            if (null != escprter && isSuc(escprter.escposStringcmd(str))) {
                // After a successful send, waits the caller's time in milliseconds before
                // returning.
                delay(time);
                result = PosCallResult.sucResult();
            } else {
                result = PosCallResult.failResult("EPStringCmd 打印内容失败");
            }
        }
        return result;
    }

    @SuppressWarnings("JavadocReference")
    @PosInterface("EPCheck")
    public PosCallResult EPCheck() {
        delay(100);
        PosCallResult result;
        // An empty command serves as a probe; if it is accepted, the method waits 200 ms and
        // returns the real status from EPStatus.
        if (null != escprter && isSuc(escprter.escposStringcmd(""))) {
            delay(200);
            result = EPStatus();
        } else {
            result = PosCallResult.failResult("EPCheck 打印机检查失败");
        }
        return result;
    }

    @PosInterface(params = {"esccmd"}, value = "EPCmd")
    public PosCallResult EPCmd(JSONArray esccmd) {
        delay(200);
        PosCallResult result;
        if (null == esccmd) {
            result = PosCallResult.failResult("EPCmd 参数为空");
        } else {
            // Each JSON element becomes one byte via optInt, so non-numeric elements become 0 and
            // larger values keep only their low 8 bits, e.g. 300 becomes 44.
            byte[] cmdData = new byte[esccmd.length()];
            for (int i = 0; i < esccmd.length(); i++) {
                cmdData[i] = (byte) esccmd.optInt(i);
            }
            if (null != escprter && isSuc(escprter.escposcmd(cmdData))) {
                result = PosCallResult.sucResult();
            } else {
                result = PosCallResult.failResult("EPCmd 发送指令失败");
            }
        }
        return result;
    }

    @SuppressWarnings("JavadocReference")
    @PosInterface("EPStatus")
    public PosCallResult EPStatus() {
        delay(400);
        // Status request sent to the printer; its answer does not come back from this call but as
        // an ESCSTATUS broadcast.
        byte paperSts[] = {0x0c, (byte) 0xFF};
        // Cleared before the ask, so only the answer to this ask ends the wait below.
        printerStatus = null;
        try {
            // If the command cannot be sent, no wait happens and the method falls through to the
            // failure result.
            if (null != escprter && isSuc(escprter.escposcmd(paperSts))) {
                // 等待状态广播返回
                synchronized (UPos.this) {
                    // Blocks until the ESCSTATUS receiver stores printerStatus and calls notify(),
                    // unless it stored it before this block was entered.
                    // onReceive runs on the main thread, so calling this from the main thread
                    // stops the broadcast from being delivered.
                    while (null == printerStatus) {
                        // There is no timeout: if no broadcast arrives, this call does not return.
                        wait();
                    }
                }
                return printerStatus;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return PosCallResult.failResult("EPStatus 获取打印机状态失败");
    }

    @PosInterface("EPClose")
    public PosCallResult EPClose() {
        delay();
        PosCallResult result;
        if (null != escprter) {
            escprter.close();
            result = PosCallResult.sucResult();
        } else {
            result = PosCallResult.failResult("EPClose 关闭热敏打印机端口失败");
        }
        return result;
    }

    // An interrupt ends the sleep early and is only logged, so callers carry on as if the full
    // delay had passed.
    private void delay(long time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    private void delay() {
        delay(50);
    }

    // Zero counts as success; only negative codes are failures.
    private boolean isSuc(int code) {
        return code >= 0;
    }

    private byte[] decodeBase64(String base64) {
        // Base64.DEFAULT accepts line breaks in the input and throws IllegalArgumentException on
        // malformed data.
        return Base64.decode(base64, Base64.DEFAULT);
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.ESCSTATUS")) {
                // A broadcast without the state extra reads as 0, so all bits are clear and the
                // status is success.
                int state = intent.getIntExtra("state", 0);
                // Only the low 8 bits are checked, from bit 0 upward, and the first set bit
                // decides the message, e.g. state 6 has bits 1 and 2 set and reports only the
                // bit-1 fault.
                byte status = (byte) (state & 0xff);
                if (1 == byteToBit(status, 0)) {
                    printerStatus = PosCallResult.failResult("EPStatus 打印机电压过压");
                } else if (1 == byteToBit(status, 1)) {
                    printerStatus = PosCallResult.failResult("EPStatus 打印机压轴脱离");
                } else if (1 == byteToBit(status, 2)) {
                    printerStatus = PosCallResult.failResult("EPStatus 打印机缺纸");
                } else if (1 == byteToBit(status, 3)) {
                    printerStatus = PosCallResult.failResult("EPStatus 打印机温度过高");
                } else if (1 == byteToBit(status, 4)) {
                    printerStatus = PosCallResult.failResult("EPStatus 打印机卡纸");
                } else if (1 == byteToBit(status, 5)) {
                    printerStatus = PosCallResult.failResult("EPStatus 打印机切刀出现错误");
                } else if (1 == byteToBit(status, 6)) {
                    printerStatus = PosCallResult.failResult("EPStatus 打印机未知错误");
                } else if (1 == byteToBit(status, 7)) {
                    printerStatus = PosCallResult.failResult("EPStatus 用户未取纸");
                } else { // success
                    printerStatus = PosCallResult.sucResult();
                }
                // Wakes the thread in EPStatus; if the result was stored before that thread
                // reached wait(), its while check sees a non-null value and it never waits.
                synchronized (UPos.this) {
                    UPos.this.notify();
                }
            }
        }
    };

    //将一个字节转为8位二进制字符串，高位在前
    public String byteToBit(byte b) {
        // Joins eight 0 or 1 digits, most significant bit first, e.g. 5 gives "00000101".
        return ""
                + (byte) ((b >> 7) & 0x1) + (byte) ((b >> 6) & 0x1)
                + (byte) ((b >> 5) & 0x1) + (byte) ((b >> 4) & 0x1)
                + (byte) ((b >> 3) & 0x1) + (byte) ((b >> 2) & 0x1)
                + (byte) ((b >> 1) & 0x1) + (byte) ((b >> 0) & 0x1);
    }

    //注释：返回值等于1，该bit=1；返回值等于0，该bit=0;
    public int byteToBit(byte b, int bit) {
        // The shift sign-extends a negative byte, but masking with 1 still gives the right bit for
        // positions 0 to 7, e.g. (byte) 0x80 at bit 7 gives 1.
        return (b >> bit) & 0x1;
    }

    // Closes the LCD and printer and unregisters the receiver; after this, EPStatus would wait
    // forever because no status broadcast is delivered.
    public void onRecycle() {
        if (null != lcd) {
            lcd.close();
        }
        if (null != escprter) {
            escprter.close();
        }
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, so
            // a second call to onRecycle only logs it.
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // 接收器已注销
            e.printStackTrace();
        }
    }
}

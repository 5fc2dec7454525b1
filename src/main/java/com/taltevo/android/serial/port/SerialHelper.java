/*
 * Opens a serial device at a given path and baud rate, writes framed text to it, and closes it,
 * reporting each outcome as a PosCallResult instead of throwing. sendText() writes through the
 * output stream that open() takes from the SerialPort, so open() has to succeed first. The setters
 * only change the fields that open() reads, so a new port or baud rate takes effect on the next
 * open().
 */
package com.taltevo.android.serial.port;

import com.taltevo.android.pos.PosCallResult;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidParameterException;

public class SerialHelper {

    private String port;
    private int baudRate;
    private SerialPort serialPort;
    private OutputStream outputStream;
    private boolean isOpen;

    public SerialHelper(String port, int baudRate) {
        this.port = port;
        this.baudRate = baudRate;
    }

    public PosCallResult open() {
        PosCallResult posCallResult;
        try {
            // The port string is used as the device file path. Each of the three exception types
            // below maps to its own failure message, which carries the port and baud rate.
            serialPort = new SerialPort(new File(port), baudRate, 0);
            outputStream = serialPort.getOutputStream();
            isOpen = true;
            posCallResult = PosCallResult.sucResult();
        } catch (SecurityException e) {
            posCallResult = PosCallResult.failResult("SerialHelper：port = "+ port + "\nbaudRate = "+ baudRate + "\n打开串口失败:没有串口读/写权限!");
        } catch (IOException e) {
            posCallResult = PosCallResult.failResult("SerialHelper：port = "+ port + "\nbaudRate = "+ baudRate + "\n打开串口失败:未知错误!");
        } catch (InvalidParameterException e) {
            posCallResult = PosCallResult.failResult("SerialHelper：port = "+ port + "\nbaudRate = "+ baudRate + "\n打开串口失败:参数错误!");
        }
        return posCallResult;
    }

    public PosCallResult close() {
        if (serialPort != null){
            serialPort.close();
            serialPort = null;
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            outputStream = null;
        }
        // The flag is cleared and success is returned even when closing the stream threw, so a
        // failed close cannot be seen in the result.
        isOpen = false;
        return PosCallResult.sucResult();
    }

    public PosCallResult sendText(String text) {
        // getBytes() with no argument encodes with the platform default charset.
        byte[] textByte = text.getBytes();
        // The frame is three fixed prefix bytes, then the text bytes, then one trailing byte,
        // hence 4 + length. For text "AB" (2 bytes) the array has 6 entries: indices 0 to 2 hold
        // the prefix, 3 and 4 the text, and 5 the trailer.
        byte[] bytes = new byte[4 + textByte.length];
        bytes[0] = 0x1B;
        bytes[1] = 0x51;
        bytes[2] = 0x41;
        for (int i = 0; i < textByte.length; i++){
            bytes[i + 3] = textByte[i];
        }
        bytes[bytes.length - 1] = 0x0D;
        try {
            outputStream.write(bytes);
        } catch (IOException e) {
            e.printStackTrace();
            return PosCallResult.failResult("SerialHelper：sendText失败");
        }
        return PosCallResult.sucResult();
    }

    public void setBaudRate(int baudRate) {
        this.baudRate = baudRate;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public int getBaudRate() {
        return baudRate;
    }

    public String getPort() {
        return port;
    }

    public boolean isOpen() {
        return isOpen;
    }
}

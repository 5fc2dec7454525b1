/*
 * Shares one UART, /dev/ttyMT1 opened natively at 115200 baud, among several peripheral channels
 * and reads back through the system serial service. open or forceOpen records in mType which
 * channel this object speaks for. open also uses one system property per channel as a claim flag,
 * so only one holder has that channel at a time, and close clears it again. Every outgoing message
 * is a frame: 0xFE, a 16-bit big-endian length, mType, a command byte, the payload and an XOR
 * checksum.
 */
package com.landetia.sdk;

import android.content.Context;
import android.hardware.ISerialManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;

public class STSerialPort {
    
    private final static String TAG = "STSerialPort";
    
    private FileDescriptor mFd;
    private FileOutputStream mFileOutputStream;
    /**
     * Channel code sent in byte 3 of every frame: 0 for /dev/PTprinter, 1 IDCardReader, 2
     * ESCPrinter, 3 DotMatrixLCD, 4 CashDrawer, 5 MisPos, and 100 after a refused claim or an
     * unknown name.
     */
    private byte mType;

    /**
     * Looked up from the "serial" system service; if that lookup gives null, read returns 0.
     */
    private ISerialManager mSerialService;
    
    public STSerialPort(Context context) throws SecurityException, IOException {
        File device = null;
        
        device = new File(String.valueOf("/dev/ttyMT1"));
        
        // The Context argument plays no part; the same device path and 115200 baud are used every
        // time, and a null descriptor becomes an IOException.
        mFd = openPort(device.getAbsolutePath(), 115200, 0);

        if (mFd == null) {
            Log.e(TAG, "native open returns null");
            throw new IOException();
        }
        // All frames go through this one stream on the native descriptor.
        mFileOutputStream = new FileOutputStream(mFd);
        mSerialService = ISerialManager.Stub.asInterface(ServiceManager.getService("serial"));
    }
    
    // XOR checksum over len bytes, starting after the 0xFE start marker
    private byte MT_UartCalcFCS(byte[] msg_ptr, int len) {
        int x;
        int i = 1;
        byte xorResult;

        xorResult = 0;

        // i starts at 1 so the 0xFE marker is skipped: a frame FE 00 02 03 6E 10 20 with len 6
        // gives 00^02^03^6E^10^20 = 0x5F.
        for (x = 0; x < len; x++, i++)
        xorResult = (byte) (xorResult ^ msg_ptr[i]);

        return (xorResult);
    }
    
    /**
     * Returns 1 when this call sets a channel's claim flag, 0 when the flag was already 1 or the
     * name is unknown; only port is read, and a second open on the same object before close also
     * gets 0.
     */
    public int open(String port, int baudrate, int databits, int stopbits, int parity) {
        if(mFileOutputStream == null)
            return 0;
        
        if(port.equals("/dev/PTprinter")) {
            // A flag of 1 means another holder, or this object, still has the printer channel.
            if(1 == SystemProperties.getInt("ro.printer.open", 0)) {
                mType = 100;
            } else {
                mType = 0;
                SystemProperties.set("ro.printer.open", "1");
            }
        } else if(port.equals("/dev/IDCardReader")) {
            if(1 == SystemProperties.getInt("ro.card.open", 0)) {
                mType = 100;
            } else {
                mType = 1;
                SystemProperties.set("ro.card.open", "1");
            }
        } else if(port.equals("/dev/ESCPrinter")) {
            if(1 == SystemProperties.getInt("ro.esc.open", 0)) {
                mType = 100;
            }else {
                mType = 2;
                SystemProperties.set("ro.esc.open", "1");
            }
        } else if(port.equals("/dev/DotMatrixLCD")) {
            if(1 == SystemProperties.getInt("ro.lcd.open", 0)) {
                mType = 100;
            }else  {
                mType = 3;
                SystemProperties.set("ro.lcd.open", "1");
            }
        } else if(port.equals("/dev/CashDrawer")) {
            // The cash drawer has no claim flag, so any number of holders can open it.
            mType = 4;
        } else if(port.equals("/dev/MisPos")) {
            if(1 == SystemProperties.getInt("ro.pos.open", 0)) {
                mType = 100;
            }else  {
                mType = 5;
                SystemProperties.set("ro.pos.open", "1");
            }
        } else {
            // Unrecognised names leave mType at 100 and open returns 0.
            mType = 100;
        }
        
        if(mType != 100) {
            return 1;
        } else
            return 0;
    }
    
    /**
     * Same name-to-code mapping as open but with no claim flags, so it returns 1 for every known
     * name.
     */
    public int forceOpen(String port) {
        if(mFileOutputStream == null)
            return 0;
        
        if(port.equals("/dev/PTprinter")) {
            mType = 0;
        } else if(port.equals("/dev/IDCardReader")) {
            mType = 1;
        } else if(port.equals("/dev/ESCPrinter")) {
            mType = 2;
        } else if(port.equals("/dev/DotMatrixLCD")) {
            mType = 3;
        } else if(port.equals("/dev/CashDrawer")) {
            mType = 4;
        } else if(port.equals("/dev/MisPos")) {
            mType = 5;
        } else {
            mType = 100;
        }
        
        if(mType != 100) {
            return 1;
        } else
            return 0;
    }
    
    /**
     * Passes buffer, len and the current mType to the serial service's read_data; a
     * RemoteException gives 0.
     */
    public int read(byte[] buffer, int len)
    {
        if(mSerialService == null)
            return 0;
        
        try {
            return mSerialService.read_data(buffer, len, mType);
        } catch (RemoteException e) {}
        return 0;
    }

    public int write(byte[] buffer, int len)
    {
        // Frame of 5 header bytes, len payload bytes and a checksum; writing 2 bytes as channel 3
        // produces FE 00 02 03 6E xx yy FCS.
        byte[] data = new byte[len + 6];

        data[0] = (byte) 0xFE;
        data[1] = (byte) ((len & 0xff00) >> 8);
        data[2] = (byte) (len & 0x00ff);
        data[3] = mType;
        data[4] = 0x6E;
        
        System.arraycopy(buffer, 0, data, 5, len);

        // Checksums bytes 1 through len+4, covering the length, type, 0x6E command byte and
        // payload.
        data[len+5] = MT_UartCalcFCS(data, len + 4);

        try {
            mFileOutputStream.write(data);
            // Returns len once the stream write does not throw; no acknowledgement is read.
            return len;
        } catch (IOException e) {
            Log.e(TAG, "jdoe write failed", e);
        }
        return 0;
    }

    public int close()
    {
        // Returns 1 only when it turns a set claim flag back to 0, or for the cash drawer; a flag
        // already 0, mType 100 or no stream gives 0.
        if (mFileOutputStream != null) {
            switch (mType) {
                case 0:
                if (1 == SystemProperties.getInt("ro.printer.open", 0)) {
                    SystemProperties.set("ro.printer.open", "0");
                    return 1;
                }
                break;
                case 1:
                if (1 == SystemProperties.getInt("ro.card.open", 0)) {
                    SystemProperties.set("ro.card.open", "0");
                    return 1;
                }
                break;
                case 2:
                if (1 == SystemProperties.getInt("ro.esc.open", 0)) {
                    SystemProperties.set("ro.esc.open", "0");
                    return 1;
                }
                break;
                case 3:
                if (1 == SystemProperties.getInt("ro.lcd.open", 0)) {
                    SystemProperties.set("ro.lcd.open", "0");
                    return 1;
                }
                break;
                case 4:
                    return 1;
                case 5:
                if (1 == SystemProperties.getInt("ro.pos.open", 0)) {
                    SystemProperties.set("ro.pos.open", "0");
                    return 1;
                }
                break;
            }
        }
        
        return 0;
    }
    
    public int openDevice()
    {
        if(mFileOutputStream == null)
            return 0;

         // Command byte 1 with length 0 and the checksum at index 5; the full 10-byte array is
         // written, so four zero bytes follow the checksum.
         byte[] data = new byte[10];
 
         data[0] = (byte) 0xFE;
         data[1] = (byte) ((0 & 0xff00) >> 8);
         data[2] = (byte) (0 & 0x00ff);
         data[3] = mType;
         data[4] = 1;
         
         data[5] = MT_UartCalcFCS(data, 4);
 
         try {
             mFileOutputStream.write(data);
             return 1;
         } catch (IOException e) {
             Log.e(TAG, "jdoe openDevice failed", e);
         }
         return 0;
    }

    public int setSpeed(byte speed)
    {
        if(mFileOutputStream == null)
            return 0;

         // Length field 1, command byte 3 and the speed code at index 5; the checksum over bytes 1
         // to 5 sits at index 6, followed by three zero bytes.
         byte[] data = new byte[10];
 
         data[0] = (byte) 0xFE;
         data[1] = (byte) ((0 & 0xff00) >> 8);
         data[2] = (byte) (1 & 0x00ff);
         data[3] = mType;
         data[4] = 3;
         data[5] = speed;
         data[6] = MT_UartCalcFCS(data, 5);
 
         try {
             mFileOutputStream.write(data);
             return 1;
         } catch (IOException e) {
             Log.e(TAG, "jdoe setSpeed failed", e);
         }
         return 0;
    }
    
    /**
     * Same framing as write but with command byte 0x6F; returns len after the stream write, 0 on
     * IOException.
     */
    public int sendSpecCmd(byte[] buffer, int len)
    {
        byte[] data = new byte[len + 6];

        data[0] = (byte) 0xFE;
        data[1] = (byte) ((len & 0xff00) >> 8);
        data[2] = (byte) (len & 0x00ff);
        data[3] = mType;
        data[4] = 0x6F;
        
        System.arraycopy(buffer, 0, data, 5, len);

        data[len+5] = MT_UartCalcFCS(data, len + 4);

        try {
            mFileOutputStream.write(data);
            return len;
        } catch (IOException e) {
            Log.e(TAG, "jdoe sendSpecCmd failed", e);
        }
        return 0;
    }

    /**
     * Implemented in the serial_port native library loaded below.
     */
    private native static FileDescriptor openPort(String path, int baudrate, int flags);
    public native void closePort();

    static {
        // Runs when the class is first loaded, before any native call.
        System.loadLibrary("serial_port");
    }
}

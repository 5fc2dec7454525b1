/*
 * Reads from any serial device node opened natively at a chosen baud rate through the serial_port
 * library. open(path, baudrate) must succeed first; the int-returning open wraps it as 1 for
 * success and 0 for failure. read pulls bytes through a FileInputStream on the descriptor, and
 * close calls the native closePort.
 */
package com.landetia.sdk;

import android.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

public class UniversalSerialPort {
    
    private final static String TAG = "UniversalSerialPort";

    private FileDescriptor mFd;
    private FileInputStream mFileInputStream;
    
    public UniversalSerialPort() {
        
    }
    
    public void open(String path, int baudrate) throws SecurityException, IOException {
        File device = null;
        device = new File(path);
        
        // Flags are always 0; a null descriptor from native code becomes an IOException.
        mFd = openPort(device.getAbsolutePath(), baudrate, 0);

        if (mFd == null) {
            Log.e(TAG, "native open returns null");
            throw new IOException();
        }

        mFileInputStream = new FileInputStream(mFd);
    }
    
    /**
     * Only port and baudrate are used; a SecurityException or IOException gives 0.
     */
    public int open(String port, int baudrate, int databits, int stopbits, int parity) {
        try {
            open(port, baudrate);
        } catch (SecurityException | IOException e) {
            return 0;
        }
        
        return 1;
    }
    
    public int read(byte[] buffer, int len) {
        int Count = 0;
        
        if(mFileInputStream != null) {
            try {
                // Never reads beyond the buffer even if len is larger; FileInputStream.read may
                // return -1 at end of stream, which is passed on.
                Count = mFileInputStream.read(buffer, 0, Math.min(len, buffer.length));
            } catch (IOException e) {
                Log.e(TAG, "jdoe read failed", e);
            }
        }
        
        // Stays 0 before open and after a read error.
        return Count;
    }
    
    public int write(byte[] buffer, int len) {
        return 0;
    }
    
    /**
     * Always reports 1, whatever closePort did.
     */
    public int close() {
        closePort();
        return 1;
    }

    private native static FileDescriptor openPort(String path, int baudrate,int flags);
    public native void closePort();

    static {
        System.loadLibrary("serial_port");
    }
}

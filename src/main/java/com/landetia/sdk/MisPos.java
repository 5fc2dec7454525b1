/*
 * Gives the /dev/MisPos channel an open, read, write and close interface over a shared
 * STSerialPort. Either open creates the port from the stored Context on first use, returning -1
 * straight away if construction throws, and then claims the channel. The baud-rate overload also
 * sends a speed code found from the requested rate. Read and write delegate to the port and give 0
 * with no port; close clears the claim and returns 0 or -1.
 */
package com.landetia.sdk;

import android.content.Context;

import java.io.IOException;

public class MisPos {
    
    /**
     * Passed to the STSerialPort constructor on the first open.
     */
    final Context mContext;
    
    /**
     * Built on the first open that constructs successfully and reused afterwards.
     */
    STSerialPort port;
    
    public MisPos(Context context) {
        mContext = context;
    }
    
    public int open() {
        if(port == null) {
            try {
                port = new STSerialPort(mContext);
            } catch (SecurityException | IOException e) {
                // A constructor failure returns at once, and port remains null for the next
                // attempt.
                return -1;
            }
        }
        
        // A 0 from STSerialPort.open means the MisPos claim flag was already set, reported here as
        // -1.
        if(1 != port.open("/dev/MisPos", 0, 0, 0, 0)) {
            return -1;
        }
        
        return 0;
    }

    /**
     * Succeeds with 0 only if both the channel claim and the speed frame write succeed.
     */
    public int open(String portname, int baudrate, int databits, int stopbits, int parity) {
        if(port == null) {
            try {
                port = new STSerialPort(mContext);
            } catch (SecurityException | IOException e) {
                return -1;
            }
        }
        
        if(1 == port.open("/dev/MisPos", 0, 0, 0, 0)) {
            byte speed = 0;
            
            // Each supported rate maps to its index in the ascending table, for example 38400 to
            // 15 and 4000000 to 30.
            switch(baudrate) {
                case 0:
                    speed = 0;
                    break;
                case 50:
                    speed = 1;
                    break;
                case 75:
                    speed = 2;
                    break;
                case 110:
                    speed = 3;
                    break;
                case 134:
                    speed = 4;
                    break;
                case 150:
                    speed = 5;
                    break;
                case 200:
                    speed = 6;
                    break;
                case 300:
                    speed = 7;
                    break;
                case 600:
                    speed = 8;
                    break;
                case 1200:
                    speed = 9;
                    break;
                case 1800:
                    speed = 10;
                    break;
                case 2400:
                    speed = 11;
                    break;
                case 4800:
                    speed = 12;
                    break;
                case 9600:
                    speed = 13;
                    break;
                case 19200:
                    speed = 14;
                    break;
                case 38400:
                    speed = 15;
                    break;
                case 57600:
                    speed = 16;
                    break;
                case 115200:
                    speed = 17;
                    break;
                case 230400:
                    speed = 18;
                    break;
                case 460800:
                    speed = 19;
                    break;
                case 500000:
                    speed = 20;
                    break;
                case 576000:
                    speed = 21;
                    break;
                case 921600:
                    speed = 22;
                    break;
                case 1000000:
                    speed = 23;
                    break;
                case 1152000:
                    speed = 24;
                    break;
                case 1500000:
                    speed = 25;
                    break;
                case 2000000:
                    speed = 26;
                    break;
                case 2500000:
                    speed = 27;
                    break;
                case 3000000:
                    speed = 28;
                    break;
                case 3500000:
                    speed = 29;
                    break;
                case 4000000:
                    speed = 30;
                    break;
                // Any unlisted rate, such as 250000, is sent as code 24, which is also the code
                // for 1152000.
                default:
                    speed = 24;
                    break;
            }

            // setSpeed returns 1 once the frame is written to the stream, with no reply read from
            // the device.
            if(1 == port.setSpeed(speed)) {
                return 0;
            }
        }
        
        return -1;
    }
    
    /**
     * Returns the serial service's read result, or 0 if no port exists yet.
     */
    public int read(byte[] buffer, int len)
    {
        if(port == null) {
            return 0;
        }
        
        return port.read(buffer, len);
    }

    /**
     * Returns len after the framed data is written, or 0 on an I/O error or with no port.
     */
    public int write(byte[] buffer, int len)
    {
        if(port == null) {
            return 0;
        }
        
        return port.write(buffer, len);
    }

    /**
     * Returns 0 only when STSerialPort.close cleared the MisPos flag; otherwise -1.
     */
    public int close() {
        if(port != null && 1 == port.close()) {
            return 0;
        }
        
        return -1;
    }
}

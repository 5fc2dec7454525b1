/*
 * Drives a dot-matrix LCD by building short command payloads whose first byte picks the operation
 * and handing each to STSerialPort.sendSpecCmd, which frames and writes it. open or forceOpen must
 * run first: it creates the STSerialPort with a null Context and takes the /dev/DotMatrixLCD
 * channel. Every other method returns -1 while port is null. Numbers of more than one byte go out
 * high byte first and are cut to 16 bits. Each command method maps a sendSpecCmd result of 1 to 0
 * and any other result to -1.
 */
package com.landetia.sdk;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class DotMatrixLCD {
    /**
     * Set by the first open or forceOpen that constructs successfully and kept until the object is
     * dropped.
     */
    STSerialPort port = null;
    
    public DotMatrixLCD() {
    }
    
    /**
     * Returns 0 when the LCD channel is claimed; -1 when construction throws or the claim flag is
     * already set.
     */
    public int open() {
        if(port == null) {
            try {
                port = new STSerialPort(null);
            } catch (SecurityException | IOException e) { return -1; }
        }
        
        if(1 == port.open("/dev/DotMatrixLCD", 0, 0, 0, 0))
            return 0;
        
        return -1;
    }

    /**
     * Behaves the same as open(), claiming the same channel.
     */
    public int open(int porttype) {
        if(port == null) {
            try {
                port = new STSerialPort(null);
            } catch (SecurityException | IOException e) { return -1; }
        }
        
        if(1 == port.open("/dev/DotMatrixLCD", 0, 0, 0, 0))
            return 0;
        
        return -1;
    }
    
    /**
     * Sets the LCD channel type without reading or setting the claim flag, so it succeeds even
     * while the flag is set.
     */
    public int forceOpen() {
        if(port == null) {
            try {
                port = new STSerialPort(null);
            } catch (SecurityException | IOException e) { return -1; }
        }
        
        return (1 == port.forceOpen("/dev/DotMatrixLCD")) ? 0 : -1;
    }
    
    public int setBrightness(int brightness){
        if( null == port )return -1;
        byte[] sCmd = new byte[] { (byte)0x05, (byte)0x00, (byte)0x00 };
        
        // Only zero versus non-zero matters: brightness 200 sends {0x05, 0x01, 0x00} and 0 sends
        // {0x05, 0x00, 0x00}.
        if( 0 == brightness )
            sCmd[1] = 0x00;
        else
            sCmd[1] = 0x01;
        
        return (port.sendSpecCmd( sCmd, sCmd.length ) == 1) ? 0 : (-1);
    }
    
    public int writeString(String text, int flags, int x0, int y0, int fontheight) {
        
        if(port == null)return -1;
            
        byte [] text_str = null;
        
        try {
            // Text goes to the display as GBK; if that charset is unavailable, the platform
            // default encoding is used.
            text_str = text.getBytes("GBK");
        } catch (UnsupportedEncodingException ex) {
            text_str = text.getBytes();
        }

        // Command byte, 2-byte length, the text, three 2-byte fields and a 1-byte font height, so
        // text "AB" (2 GBK bytes) gives a 12-byte payload.
        int data_len = 1+2+text_str.length+2+2+2+1;
        byte[] data = new byte [data_len];
        int start_index = 0;

        //  cmd
        data[start_index+0] = (byte)0x01;

        //  string len
        int echo_len = text_str.length;
        // The length field counts encoded bytes, not characters, high byte first: 300 bytes become
        // 0x01, 0x2C.
        data[start_index+1] = (byte)( (echo_len & 0xff00) >> 8 );
        data[start_index+2] = (byte)( (echo_len & 0x00ff) );
        start_index = start_index + 3;

        //  string
        System.arraycopy(text_str,0,data,start_index,text_str.length);

        //  flags
        start_index = start_index+text_str.length;
        data[start_index + 0] = (byte)( (flags & 0xff00) >> 8 );
        data[start_index + 1] = (byte)( (flags & 0x00ff) );
        
        //  x0
        start_index = start_index+2;
        // Only the low 16 bits of x0 survive, so x0 = 300 is sent as 0x01, 0x2C and 65536 as 0x00,
        // 0x00.
        data[start_index + 0] = (byte)( (x0 & 0xff00) >> 8 );
        data[start_index + 1] = (byte)( (x0 & 0x00ff) );
        
        //  y0
        start_index = start_index+2;
        data[start_index + 0] = (byte)( (y0 & 0xff00) >> 8 );
        data[start_index + 1] = (byte)( (y0 & 0x00ff) );
        
        //  fontheight, single byte
        start_index = start_index+2;
        // Only the low 8 bits of fontheight are sent, so 256 becomes 0.
        data[start_index + 0] = (byte) fontheight;

        return ( port.sendSpecCmd(data,data.length) == 1)? 0 : -1;
    }
    
    public int skipLine() {
        
        if( null == port )return -1;

        byte[] data = new byte[1];
        // A one-byte payload with command type 2 and no arguments.
        data[0] = (byte) 2;//cmd_type
        return ( port.sendSpecCmd(data,data.length) == 1)? 0 : -1;
    }
    
    public int powerOff() {

        if( null == port )return (-1);
        
        // Shares command type 0x05 with setBrightness; the third byte set to 1 selects power off
        // instead.
        byte[] sCmd = new byte[] {  (byte)0x05,
                                    (byte)0x00,
                                    (byte)0x01 };
        
        return (port.sendSpecCmd( sCmd, sCmd.length ) == 1) ? 0 : (-1);
    }
    
    public int clear() {
        
        if( null == port )return -1;

        byte[] data = new byte[1];
        // A one-byte payload with command type 3 and no arguments.
        data[0] = (byte) 3;//cmd_type
        
        return ( port.sendSpecCmd( data,data.length ) == 1) ? 0 : (-1);
    }
    
    public int drawJPEGFile(int x, int y, int w, int h, int package_count) {
        
        if( null == port )return -1;

        // Type 0x06 followed by x, y, w and h as 16-bit big-endian values and a package count
        // byte, ten bytes in all.
        byte[] sCmd = new byte[10];

        sCmd[0] = (byte) 0x06 ;

        //  x
        sCmd[1] = (byte) ( (x & 0xff00) >> 8);
        sCmd[2] = (byte) ( (x & 0x00ff) );

        //  y
        sCmd[3] = (byte) ( (y & 0xff00) >> 8);
        sCmd[4] = (byte) ( (y & 0x00ff) );

        //  w
        sCmd[5] = (byte) ( (w & 0xff00) >> 8);
        sCmd[6] = (byte) ( (w & 0x00ff) );

        //  h
        sCmd[7] = (byte) ( (h & 0xff00) >> 8);
        sCmd[8] = (byte) ( (h & 0x00ff) );

        //  package_count
        sCmd[9] = (byte) ( 0x00ff & package_count );
        
        return (port.sendSpecCmd( sCmd, sCmd.length ) == 1) ? 0 : (-1);
    }

    public int sendJPEGdata(int index, int len, byte[] buffer) {
        
        if( null == port )return (-1);
        
        int index0 = 0;

        // Type byte, 1-byte index, 2-byte length, then len bytes copied from buffer; buffer
        // shorter than len makes arraycopy throw.
        byte[] sCmd = new byte[1+1+2+len];

        //cmd_type
        sCmd[index0++] = (byte) 0x07 ;

        //index
        sCmd[index0++] = (byte) ( index & 0x00ff );

        //len
        sCmd[index0++] = (byte) ( (len & 0xff00) >> 8);
        sCmd[index0++] = (byte) ( (len & 0x00ff) );

        System.arraycopy(buffer,0,sCmd,index0,len);

        return (port.sendSpecCmd( sCmd, sCmd.length ) == 1) ? 0 : (-1);
    }
    
    public int display() {

        if( null == port )return -1;

        // A single 0x04 byte with no arguments.
        byte[] sCmd = new byte[] { (byte) 0x04 };//display picture
        
        return (port.sendSpecCmd( sCmd, sCmd.length ) == 1) ? 0 : (-1);
    }
    
    /**
     * Returns 0 only when STSerialPort.close cleared the LCD claim flag; otherwise, or with no
     * port, -1.
     */
    public int close() {

        if( null == port )return -1;
        
        if( 1 == port.close() ) {
            return 0;
        }
        
        return -1;
    }
}

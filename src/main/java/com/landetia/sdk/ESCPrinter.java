/*
 * Sends commands and text to a printer over the /dev/ESCPrinter channel of an STSerialPort. open
 * or forceOpen creates the port with a null Context and takes the channel. Raw command bytes go
 * through sendSpecCmd, text through the framed data write, and paper status through the serial
 * service read.
 */
package com.landetia.sdk;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class ESCPrinter {
    
    STSerialPort port = null;
    
    public ESCPrinter() {
    }
    
    public int open() {
        if(port == null) {
            try {
                port = new STSerialPort(null);
            } catch (SecurityException | IOException e) {}
        }
        
        // Construction errors are swallowed above, so a null port here is the only sign of them.
        if(port == null)return -1;
        if(1 == port.open("/dev/ESCPrinter", 0, 0, 0, 0))
            return 0;
        
        return -1;
    }
    
    public int forceOpen() {
        if(port == null) {
            try {
                port = new STSerialPort(null);
            } catch (SecurityException | IOException e) {}
        }
        
        if(port == null)return -1;
        // Takes the channel without consulting or setting its claim flag.
        if(1 == port.forceOpen("/dev/ESCPrinter"))
            return 0;
        
        return -1;
    }
    
    public int escposcmd(byte[] buffer) {
    
        if(port == null)return -1;
        
        // sendSpecCmd returns the payload length after a successful stream write, so equality here
        // means the frame went out.
        if(port.sendSpecCmd(buffer,buffer.length) == buffer.length)
            return 0;
        
        return -1;
    }
    
    public int escposImagecmd(int len, byte[] buffer) {

        if( null == port )return (-1);

        byte[] data = new byte[2 + len];
        
        // Prefixes the ESC * byte pair; the caller's buffer must hold at least len bytes.
        data[0] = 0x1b;//ESC
        data[1] = 0x2a;//'*'
        
        System.arraycopy(buffer,0,data,2,len);
        return (escposcmd(data) == 0) ? 0 : -1;
    }
    
    public int escposStringcmd(String str) {

        if( null == port )return -1;
        
        // A newline is added so each call ends a printed line; the text is then encoded as GBK, or
        // the platform default if GBK is missing.
        String echo_str = str+"\n";
        int len = 0;
        
        byte [] text_str = null;
        
        try {
            text_str = echo_str.getBytes("GBK");
        } catch (UnsupportedEncodingException ex) {
            text_str = echo_str.getBytes();
        }
        
        len = port.write(text_str,text_str.length);
        return (len == text_str.length)?0:-1;
    }
    
    public int getpaperstatus(byte[] status) {

        if( null == port )return (-1);
        
        // Asks the serial service for 4 bytes into status and treats only a result of exactly 1 as
        // success.
        if(port.read(status,4) != 1)
            return -1;
        
        return 0;
    }

    public int close() {

        if( null == port )return -1;
        
        if( 1 == port.close() ) {
            return 0;
        }
        
        return -1;
    }
}

package com.landetia.sdk;

import java.io.IOException;

/**
 * Cash drawer on the shared UART. The channel has no claim flag, and the open-device frame
 * (opcode 0x01) on it releases the drawer.
 */
public class CashDrawer {

    STSerialPort port = null;

    public CashDrawer() {
    }

    public int open() {
        if(port == null) {
            try {
                port = new STSerialPort(null);
            } catch (SecurityException | IOException e) { return -1; }
        }

        if(1 == port.open("/dev/CashDrawer", 0, 0, 0, 0) && 1 == port.openDevice())
            return 0;

        return -1;
    }
}

// Stand-in for the serial port class backed by the native "serial_port" library: opens the device file (or any file) from Java;
// the baud rate is checked against the standard rates but cannot be set on the line, and the flags are not used.
package com.taltevo.android.serial.port;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidParameterException;
import java.util.Arrays;

public class SerialPort {

    private static final int[] RATES = {50, 75, 110, 134, 150, 200, 300, 600, 1200, 1800, 2400, 4800, 9600, 19200, 38400, 57600,
            115200, 230400, 460800, 500000, 576000, 921600, 1000000, 1152000, 1500000, 2000000, 2500000, 3000000, 3500000, 4000000};

    private final FileOutputStream outputStream;

    public SerialPort(File device, int baudrate, int flags) throws SecurityException, IOException {
        if (Arrays.binarySearch(RATES, baudrate) < 0) {
            throw new InvalidParameterException("baud rate " + baudrate);
        }
        if (device.exists() && (!device.canRead() || !device.canWrite())) {
            throw new SecurityException("no read/write access to " + device);
        }
        outputStream = new FileOutputStream(device, true);
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public void close() {
        try {
            outputStream.close();
        } catch (IOException e) {
            // already closed
        }
    }
}

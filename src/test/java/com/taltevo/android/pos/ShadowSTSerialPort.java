// Stand-in (test side) for the POS board's native "serial_port" library and its UART /dev/ttyMT1: openPort opens a plain file,
// <app files dir>/dev/ttyMT1, which keeps every frame written. Use with @Config(instrumentedPackages = "com.landetia.sdk",
// shadows = ShadowSTSerialPort.class); instrumenting that package also makes its System.loadLibrary a no-op. Reads give 0:
// Robolectric has no "serial" service.
package com.taltevo.android.pos;

import com.landetia.sdk.STSerialPort;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;

@Implements(STSerialPort.class)
public class ShadowSTSerialPort {

    public static File device(String path) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), path);
    }

    @Implementation
    protected static FileDescriptor openPort(String path, int baudrate, int flags) {
        File file = device(path);
        file.getParentFile().mkdirs();
        try {
            return new FileOutputStream(file, true).getFD();
        } catch (IOException e) {
            return null;
        }
    }
}

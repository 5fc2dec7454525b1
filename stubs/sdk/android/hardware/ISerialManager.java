// Stand-in, for compiling only, for the POS board's framework serial service: AOSP's hidden ISerialManager plus the vendor's
// read_data. At run time the framework's own class wins (android-all under Robolectric, the boot class path on a device).
package android.hardware;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISerialManager extends IInterface {

    int read_data(byte[] buffer, int len, int type) throws RemoteException;

    abstract class Stub {
        public static ISerialManager asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface("android.hardware.ISerialManager");
            return local instanceof ISerialManager ? (ISerialManager) local : null;
        }
    }
}

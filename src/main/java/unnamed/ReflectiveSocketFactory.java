package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Builds BluetoothSocket through its declared seven-argument constructor, made reachable by
 * reflection.
 */
abstract class ReflectiveSocketFactory {

    private static int TYPE_RFCOMM = 1;
    private static int TYPE_SCO = 2;
    private static int TYPE_L2CAP = 3;

    private static Constructor socketConstructor;

    static {
        findConstructor();
    }

    static final BluetoothSocket createSocket(int type, int fd, boolean auth, boolean encrypt,
            BluetoothDevice device, int port, ParcelUuid uuid) {

        BluetoothSocket bluetoothSocket = null;

        Constructor constructor = findConstructor();
        if (constructor == null)
            return null;
        try {
            // Only device and port come from the arguments. Type RFCOMM, fd -1, no auth or
            // encryption and a null uuid are fixed.
            bluetoothSocket =
                    (BluetoothSocket) constructor.newInstance(TYPE_RFCOMM, -1, false, false, device,
                            port, null);

        } catch (IllegalArgumentException e) {

        } catch (InstantiationException e) {

        } catch (IllegalAccessException e) {

        } catch (InvocationTargetException e) {

        }

        // Null when any of the caught reflection exceptions occurred, so callers must check.
        return bluetoothSocket;
    }

    private static final Constructor findConstructor() {
        Constructor socketConstructor = null;
        try {
            socketConstructor =
                    BluetoothSocket.class.getDeclaredConstructor(Integer.TYPE, Integer.TYPE,
                            Boolean.TYPE, Boolean.TYPE, BluetoothDevice.class, Integer.TYPE,
                            ParcelUuid.class);

            // The constructor is not public, so access has to be forced before newInstance.
            if (!socketConstructor.isAccessible())
                socketConstructor.setAccessible(true);
        } catch (SecurityException exception) {

        } catch (NoSuchMethodException exception) {

        }
        return socketConstructor;
    }
}

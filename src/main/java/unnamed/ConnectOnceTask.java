/*
 * Tries to connect the static BluetoothLockConnection.socket to connection.address, retrying about
 * once a second until half of connection.timeout has passed. A success clears connectError and
 * leaves the loop. Each failure stores its IOException in connectError and closes the socket. The
 * task ends by notifying the thread that waits on the connection.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Looper;

import java.io.IOException;
import java.util.UUID;

final class ConnectOnceTask implements Runnable {
    private BluetoothLockConnection connection;

    ConnectOnceTask(BluetoothLockConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void run() {
        Looper.prepare();
        // Example: timeout 45000 puts the deadline 22500 ms away, which leaves the caller's wait a
        // margin to read the result.
        final long finishAt = System.currentTimeMillis() + ((long)connection.timeout / 2);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        while (finishAt > System.currentTimeMillis()) {
            try {
                DebugLog.log("Opening BT connection..." + connection.address);
                BluetoothDevice device = adapter.getRemoteDevice(connection.address);
                // Sockets below API level 10 come from ReflectiveSocketFactory, and the UUID is
                // the standard Serial Port Profile one.
                if (Build.VERSION.SDK_INT < 10) {
                    BluetoothLockConnection.socket = ReflectiveSocketFactory.createSocket(1, -1, false, false, device, 1, null);
                } else {
                    BluetoothLockConnection.socket = device.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                }

                if (BluetoothLockConnection.socket == null) {
                    throw new IOException("Socket is null!");
                }

                try {
                    DebugLog.log("connection.connect().");

                    // Discovery is cancelled first because a running discovery slows the connect.
                    adapter.cancelDiscovery();
                    BluetoothLockConnection.socket.connect();
                    DebugLog.log("Opened BT-connection.");
                    connection.connectError = null;
                } catch (Exception ex) {
                    // Any other exception from connect, such as a runtime one, is turned into an
                    // IOException so the retry path below records it.
                    throw ex instanceof IOException ? (IOException) ex : new IOException(ex.getMessage());
                }
                // Reached only when connect() returned without throwing.
                break;
            } catch (IOException ie) {
                connection.connectError = ie;
                DebugLog.log(ie.getMessage());
                // The closed socket stays in the field, and the next pass replaces it.
                if (BluetoothLockConnection.socket != null) {
                    try {
                        BluetoothLockConnection.socket.close();
                    } catch (IOException ce) {
                    }
                }
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException iex) {
                }
            }
        }
        // Runs after success or at the deadline, ending the caller's wait.
        synchronized (connection) {
            connection.notify();
        }
    }
}

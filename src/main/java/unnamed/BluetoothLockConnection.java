/*
 * Opens and holds an RFCOMM connection to a lock by address, and exposes the socket's streams
 * through send and getInputStream. Each connect routine runs a Runnable task on a new thread and
 * waits on this object for up to timeout ms. The task fills the static socket or connectError and
 * then calls notify. The caller then rethrows connectError, throws TimedOutException if no socket
 * was set, or wraps the socket streams. Because socket is static, every instance and every task
 * shares one socket, and any reset() closes it.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothSocket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import se.jalrizo.mobile.commonlock.TimedOutException;

@SuppressLint("NewApi")
public final class BluetoothLockConnection extends Connection {

    /**
     * Written directly by the connect tasks. If it is non-null when a connect starts, that connect
     * calls reset() first.
     */
    static BluetoothSocket socket;
    private static int defaultTimeoutMs = 45000;
    /**
     * 60000 ms. The three-argument constructor passes it on as the connect wait.
     */
    private static final int maxTimeoutMs = 1 * 60 * 1000;

    /**
     * Set by the connect tasks: the last IOException of a failed attempt, or null after a
     * successful connect. Read after the wait to choose between rethrowing and opening the
     * streams.
     */
    public IOException connectError;
    String address;
    /**
     * How long, in milliseconds, the caller waits for the connect task. The tasks stop retrying
     * after half of it.
     */
    int timeout;
    /**
     * Thread running the current connect task. It is interrupted on timeout and by reset().
     */
    private Thread connectThread;

    private DataInputStream inputStream;
    private DataOutputStream out;
    private int bufferSize;

    public BluetoothLockConnection(String address, boolean singleAttempt) throws IOException {
        this(address, defaultTimeoutMs, singleAttempt);
    }

    public BluetoothLockConnection(String address, int bufferSize, boolean singleAttempt) throws IOException {
        this(address, bufferSize, maxTimeoutMs, singleAttempt);
    }

    /**
     * Connects before returning, so a constructed object is either connected or the constructor
     * threw IOException or TimedOutException.
     */
    public BluetoothLockConnection(String address, int bufferSize, int timeoutMs, boolean singleAttempt) throws IOException {
        this.address = address;
        this.bufferSize = bufferSize;
        this.timeout = timeoutMs;
        if (singleAttempt)
            connectOnce();
        else
            connectWithRetry();
    }

    @Override
    public final void send(Packet packet) throws IOException {
        // flush() pushes the bytes written by packet.write through to the socket's wrapped output
        // stream.
        packet.write(out);
        out.flush();
    }

    @Override
    public final DataInputStream getInputStream() {
        return inputStream;
    }

    /**
     * Each close sits in its own try so that one failure does not stop the others. Every field is
     * null-checked, so reset() can run before any connect or twice in a row.
     */
    @Override
    public final void reset() {
        try {
            if (out != null)
                out.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            if (inputStream != null)
                inputStream.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        try {
            if (socket != null)
                socket.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        if (connectThread != null)
            try {
                connectThread.interrupt();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        // The fields are cleared even when a close failed, so the next connect builds a new socket
        // and new streams.
        socket = null;
        inputStream = null;
        out = null;
        connectThread = null;
        DebugLog.log("Closed Bluetooth connection.");
    }

    @Override
    public final void open() throws IOException {
        connectWithRetry();
    }

    @Override
    public final void flush() throws IOException {
        connectOnce();
    }

    /**
     * Uses ConnectWithRetryTask, which resets this connection after each failed attempt.
     */
    private void connectWithRetry() throws IOException {
        if (socket != null) {
            DebugLog.log("Connection already exists, closing this first.");
            reset();
        }
        connectThread = new Thread(new ConnectWithRetryTask(this));
        // The task starts while this monitor is held, so its synchronized notify cannot run until
        // wait() releases the monitor, and no notify is lost. Example: timeout 45000 gives the
        // task a 22500 ms deadline, so it normally notifies well before the wait would end. With
        // timeout 0, wait() has no limit, but the task's deadline has already passed, so it
        // notifies at once.
        synchronized (this) {
            connectThread.start();
            try {
                wait(timeout);
            } catch (InterruptedException iex) {
            }
        }

        // connectError is checked before socket because a failed attempt can leave the static
        // socket non-null after closing it.
        if (connectError != null) {
            DebugLog.log("connectionEx..." + connectError.getMessage());
            throw connectError;
        } else {
            if (socket == null) {
                DebugLog.log("connection...null");
                connectThread.interrupt();
                throw new TimedOutException();
            }
            // Streams are built only after a successful connect, and bufferSize goes to
            // TimedMessageStream.
            inputStream = new DataInputStream(new TimedMessageStream(socket.getInputStream(), bufferSize));
            out = new DataOutputStream(new FrameEncoder(socket.getOutputStream()));
            DebugLog.log("Finished opening lock connection.");
        }
    }

    /**
     * Same sequence as connectWithRetry, but with ConnectOnceTask. That task retries about once a
     * second until its deadline and closes the failed socket between tries.
     */
    private void connectOnce() throws IOException{

        if (socket != null) {
            DebugLog.log("Connection already exists, closing this first.");
            reset();
        }
        connectThread = new Thread(new ConnectOnceTask(this));
        synchronized (this) {
            connectThread.start();
            try {
                wait(timeout);
            } catch (InterruptedException iex) {
            }
        }

        if (connectError != null) {
            throw connectError;
        } else {
            if (socket == null) {
                connectThread.interrupt();
                throw new TimedOutException();
            }
            inputStream = new DataInputStream(new TimedMessageStream(socket.getInputStream(), bufferSize));
            out = new DataOutputStream(new FrameEncoder(socket.getOutputStream()));
            DebugLog.log("Finished opening lock connection.");
        }
    }

    // Restarts the Bluetooth adapter before connecting.
    private void connectWithBluetoothReset() throws IOException {
        if (socket != null) {
            DebugLog.log("Connection already exists, closing this first.");
            reset();
        }
        // ConnectAfterResetTask spends about 10 s switching the adapter off and on before it tries
        // to connect, so a short timeout leaves little or no time for attempts.
        connectThread = new Thread(new ConnectAfterResetTask(this));
        synchronized (this) {
            connectThread.start();
            try {
                wait(timeout);
            } catch (InterruptedException iex) {
            }
        }

        if (connectError != null) {
            throw connectError;
        } else {
            if (socket == null) {
                connectThread.interrupt();
                throw new TimedOutException();
            }
            inputStream = new DataInputStream(new TimedMessageStream(socket.getInputStream(), bufferSize));
            out = new DataOutputStream(new FrameEncoder(socket.getOutputStream()));
            DebugLog.log("Finished opening lock connection.");
        }
    }

    @Override
    public final void close() throws IOException {
        if (socket != null) {
            DebugLog.log("Connection already exists, closing this first.");
            reset();
        }
        connectThread = new Thread(new ConnectAfterResetTask(this));
        synchronized (this) {
            connectThread.start();
            try {
                wait(timeout);
            } catch (InterruptedException e) {
            }
        }

        if (connectError != null) {
            throw connectError;
        } else {
            if (socket == null) {
                connectThread.interrupt();
                throw new TimedOutException();
            }
            inputStream = new DataInputStream(new TimedMessageStream(socket.getInputStream(), bufferSize));
            out = new DataOutputStream(new FrameEncoder(socket.getOutputStream()));
            DebugLog.log("Finished opening lock connection.");
        }
    }
}

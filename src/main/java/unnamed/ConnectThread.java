package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Creates an RFCOMM socket to device on the given channel and connects it on this thread. The lock
 * guards the connected flag.
 */
public abstract class ConnectThread extends Thread {
	private BluetoothSocket socket;
	private int channel;
	private BluetoothDevice device;
	private boolean connected;
	private ReentrantReadWriteLock lock;

	private ConnectThread(BluetoothDevice device, int channel) {
		this.device = device;
		this.channel = channel;
		lock = new ReentrantReadWriteLock();
	}

	@Override
	public void run() {
		// createSocket always returns true, so connect is always attempted.
		if (createSocket()) {
			connectSocket();
		}
	}

	/**
	 * Returns early whenever the flag has already been set by any path, so the socket is closed at
	 * most by the first caller.
	 */
	private void closeSocket() {
		lock.readLock().lock();
		try {
			if (connected) {
				return;
			}
		} finally {
			lock.readLock().unlock();
		}
		lock.writeLock().lock();
		try {
			connected = true;
		} finally {
			lock.writeLock().unlock();
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

	}

	private boolean createSocket() {
		boolean success = false;
		Log.d("LockTestActivity", "Creating socket");
		// These values match the ones the factory fixes anyway: RFCOMM, fd -1, no auth or
		// encryption, null uuid.
		socket = ReflectiveSocketFactory.createSocket(
				1, -1, false, false,
				device, channel, null);
		success = true;
		return success;
	}

	private void connectSocket() {
		try {
			Log.d("LockTestActivity", "Connecting socket");
			// connect blocks this thread until it succeeds or throws.
			socket.connect();
		} catch (IOException ioException) {
			// On failure the flag is checked, then set before closing, so a close that already
			// happened is not repeated.
			lock.readLock().lock();
			try {
				if (connected) {
					return;
				}
			} finally {
				lock.readLock().unlock();
			}
			lock.readLock().lock();
			try {
				if (connected) {
					return;
				}
			} finally {
				lock.readLock().unlock();
			}
			lock.writeLock().lock();
			try {
				connected = true;
			} finally {
				lock.writeLock().unlock();
				try {
					socket.close();
				} catch (IOException exception) {
				}
			}
			return;
		}
		lock.writeLock().lock();
		try {
			connected = true;
		} finally {
			lock.writeLock().unlock();
		}
	}

	public abstract void onConnected();

	public abstract void onConnectFailed();

}

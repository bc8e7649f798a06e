package unnamed;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Owns a socket and its streams. The closed flag, read and written under the lock, lets close
 * return early once set.
 */
abstract class ConnectionThread extends Thread {

	private BluetoothSocket socket;
	private InputStream inputStream;
	private OutputStream outputStream;
	private static int BUFFER_SIZE = 1024;
	private boolean closed;
	private ReentrantReadWriteLock lock;

	protected ConnectionThread(BluetoothSocket socket) {
		this.socket = socket;
		// Stream errors are swallowed, so either stream may be null afterwards.
		InputStream tmpIn = null;
		OutputStream tmpOut = null;
		try {
			tmpIn = socket.getInputStream();
			tmpOut = socket.getOutputStream();
		} catch (IOException e) {
		}
		inputStream = tmpIn;
		outputStream = tmpOut;
		lock = new ReentrantReadWriteLock();
	}

	@Override
	public final void run() {
		byte[] buffer = new byte[BUFFER_SIZE];
		if (inputStream == null || outputStream == null) {
			close();
			return;
		}
		onConnected();
		try {
			// The loop only ends when read throws an IOException.
			while (true) {
				inputStream.read(buffer);
			}
		} catch (IOException e) {
			// If a failed write has already closed the socket, the read error needs no second
			// close.
			lock.readLock().lock();
			try {
				if (closed) {
					return;
				}
			} finally {
				lock.readLock().unlock();
			}
			close();
		}
	}

	private void close() {
		lock.readLock().lock();
		try {
			if (closed) {
				return;
			}
		} finally {
			lock.readLock().unlock();
		}
		// The flag is set before socket.close, so a read failing because of this close sees it and
		// returns.
		lock.writeLock().lock();
		try {
			if (closed) {
				return;
			}
			closed = true;
		} finally {
			lock.writeLock().unlock();
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
		onDisconnected();
	}

	private void write(byte[] buffer) {
		try {
			outputStream.write(buffer);
		} catch (IOException e) {
			close();
		}
	}

	abstract void onConnected();

	abstract void onDisconnected();
}

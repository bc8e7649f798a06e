/*
 * Starts a classic Bluetooth scan on the current thread, which gets its own looper, and hands this
 * task to a DeviceFinder as the scan listener. If creating or starting the scan throws, the caller
 * hears onSearchCompleted and run returns without looping.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

// Classic Bluetooth lock-search worker; runs the device scan on its own looper thread.
public final class ClassicLocksTask implements Runnable {
	private Context context;
	final LockScanner scanner;
	final SearchCallback callback;

	public ClassicLocksTask(LockScanner scanner, Context context, SearchCallback searchCallback) {
		this.scanner = scanner;
		this.context = context;
		this.callback = searchCallback;
	}

	@Override
	public void run() {
		Looper.prepare();
		try {
			MessageLog.log("Inside searchForLocks Thread");
			ClassicBluetoothSearch worker = new ClassicBluetoothSearch(this.context, new DeviceFinder(this));
			worker.start();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			this.callback.onSearchCompleted();
			return;
		}
		Looper.loop();
	}
}

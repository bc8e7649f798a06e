package unnamed;

import android.content.Context;
import android.os.Looper;

// Classic Bluetooth scan worker; runs the discovery scan on its own looper thread.
public final class ClassicScanTask implements Runnable {
	private Context context;
	final LockScanner scanner;
	final SearchCallback callback;
	// The looper of the scan thread, which the scan callback quits.
	Looper looper;

	public ClassicScanTask(LockScanner scanner, Context context, SearchCallback callback) {
		this.scanner = scanner;
		this.context = context;
		this.callback = callback;
	}

	@Override
	public void run() {
		// Prepares a message loop for this thread. Looper.loop then blocks until a scan callback
		// quits it, and only after that does run return. A failed start tells the callback and
		// returns at once.
		Looper.prepare();
		looper = Looper.myLooper();
		try {
			ClassicBluetoothSearch worker = new ClassicBluetoothSearch(context, new ClassicScanCallback(this));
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

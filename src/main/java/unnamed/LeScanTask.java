package unnamed;

import android.content.Context;
import android.os.Looper;

// LE scan worker; runs the device scan on its own looper thread.
public final class LeScanTask implements Runnable {
	private Context context;
	final LockScanner scanner;
	final SearchCallback callback;

	public LeScanTask(LockScanner scanner, Context context, SearchCallback callback) {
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
		try {
			LeBluetoothSearch worker = new LeBluetoothSearch(context, new LeScanCallback(this));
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

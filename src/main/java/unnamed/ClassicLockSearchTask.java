package unnamed;

import android.content.Context;
import android.os.Looper;

// Classic Bluetooth lock-search worker; sets up the lock lookup and runs the discovery scan.
public final class ClassicLockSearchTask implements Runnable {
	final LockScanner scanner;
	final Context context;
	final SessionManager session;
	final SearchCallback callback;
	// The looper of the search thread, which the search callback quits.
	Looper looper;

	public ClassicLockSearchTask(LockScanner scanner, Context context, SessionManager pdaSession, SearchCallback searchCallback) {
		this.scanner = scanner;
		this.context = context;
		this.session = pdaSession;
		this.callback = searchCallback;
	}

	@Override
	public void run() {
		// The thread stays in Looper.loop until the search callback quits it, or a failed start quits it.
		Looper.prepare();
		looper = Looper.myLooper();
		try {
			MessageLog.log("Inside searchForLocks Thread");
			// One lookup is created per search and shared by every result the callback handles.
			VisitInfoStorage lockLookup = new VisitInfoStorage(this.context);
			ClassicBluetoothSearch worker = new ClassicBluetoothSearch(this.context, new ClassicLockSearchCallback(this, lockLookup));
			worker.start();
		}
		catch (Exception ex) {
			ex.printStackTrace();
			this.callback.onSearchCompleted();
			looper.quit();
		}
		Looper.loop();
	}
}

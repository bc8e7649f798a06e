package unnamed;

import android.content.Context;
import android.os.Looper;

// LE lock-search worker; sets up the lock lookup and runs the scan.
public final class LeLockSearchTask implements Runnable {
	final LockScanner scanner;
	final Context context;
	final SessionManager session;
	final SearchCallback callback;

	public LeLockSearchTask(LockScanner scanner, Context context, SessionManager pdaSession, SearchCallback searchCallback) {
		this.scanner = scanner;
		this.context = context;
		this.session = pdaSession;
		this.callback = searchCallback;
	}

	@Override
	public void run() {
		// The thread stays in Looper.loop until the search callback quits it. A failed start tells
		// the callback and returns at once.
		Looper.prepare();
		try {
			MessageLog.log("Inside searchForLocks Thread");
			// One lookup is created per search and shared by every result the callback handles.
			VisitInfoStorage lockLookup = new VisitInfoStorage(this.context);
			LeBluetoothSearch worker = new LeBluetoothSearch(this.context, new LeLockSearchCallback(this, lockLookup));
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

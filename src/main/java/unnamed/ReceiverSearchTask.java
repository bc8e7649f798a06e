/*
 * Runs a classic-discovery lock search on its own thread. It prepares a Looper, starts
 * ClassicBluetoothSearch with a ReceiverLockListener, and then runs the Looper so the thread stays
 * alive to process messages. If building or starting the search throws, the callback gets
 * onSearchCompleted and the thread ends.
 */
package unnamed;

import android.content.Context;
import android.os.Looper;

import java.util.Vector;

final class ReceiverSearchTask implements Runnable {
    final Vector knownLocks;
    final SearchCallback callback;
    final LockScanner owner;

    private Context context;

    ReceiverSearchTask(LockScanner owner, Context context, Vector knownLocks, SearchCallback callback) {
        this.owner = owner;
        this.context = context;
        this.knownLocks = knownLocks;
        this.callback = callback;
    }

    @Override
    public final void run() {
        Looper.prepare();
        try {
            ResponseSource btSearch = new ClassicBluetoothSearch(context, new ReceiverLockListener(this));

            ((ClassicBluetoothSearch)btSearch).start();
        } catch (Exception ex) {
            ex.printStackTrace();
            callback.onSearchCompleted();
            return;
        }
        Looper.loop();
    }
}

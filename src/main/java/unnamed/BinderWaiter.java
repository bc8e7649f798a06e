/*
 * Hands the IBinder delivered to onServiceConnected over to a caller of getBinder through a
 * one-slot blocking queue. getBinder waits at most TIMEOUT_MS for the binder and returns null if
 * none arrives in time or the wait is interrupted. A disconnect empties the slot, and a repeated
 * getBinder call is logged as an error but still waits as usual.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

final class BinderWaiter implements ServiceConnection {
    /**
     * Upper bound in milliseconds on how long getBinder blocks waiting for a connection.
     */
    private static final int TIMEOUT_MS = 200;

    /**
     * Set by the first getBinder call and never reset; it only decides whether later calls log an
     * error.
     */
    private boolean bindRequested = false;
    /**
     * Capacity one: if a second binder arrives before getBinder takes the first, put blocks until
     * the slot is polled or cleared.
     */
    private final LinkedBlockingQueue binderQueue = new LinkedBlockingQueue(1);

    private BinderWaiter() {
    }

    BinderWaiter(byte b) {
        this();
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        try {
            // Blocks while the slot already holds a binder; an interrupt drops this binder.
            this.binderQueue.put(service);
        } catch (InterruptedException ex) {

        }
    }

    public final void onServiceDisconnected(ComponentName name) {
        // Empties the slot so that a later getBinder cannot receive the binder of a dropped
        // connection.
        this.binderQueue.clear();
    }

    public final IBinder getBinder() {
        if (this.bindRequested) {
            FabricLogs.getLogger().error("Fabric", "getBinder already called");
        }

        this.bindRequested = true;
        IBinder service = null;

        try {
            // poll returns null after 200 ms with no binder; an interrupt also leaves service
            // null.
            service = (IBinder)this.binderQueue.poll(TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ex) {

        }

        return service;
    }
}

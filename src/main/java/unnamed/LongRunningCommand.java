/*
 * Base for commands whose result comes later. After the usual reply, the lock is polled with
 * StatusPoll every 500 ms until it stops reporting pending, the timeout passes or cancel() is
 * called.
 */
package unnamed;

import java.io.IOException;
import java.io.InterruptedIOException;

import se.jalrizo.mobile.commonlock.LockException;
import se.jalrizo.mobile.commonlock.TimedOutException;

public abstract class LongRunningCommand extends AbstractCommand {
    private static long defaultTimeout = 30000L;
    private long timeout;
    /**
     * Volatile so that a cancel() from another thread is seen by the polling loop.
     */
    protected volatile boolean cancelled;

    public LongRunningCommand() {
        this(defaultTimeout);
    }

    public LongRunningCommand(long timeout) {
        this.timeout = timeout;
    }

    @Override
    protected void readBody(LockCredential context, Connection connection) throws IOException {
        super.readBody(context, connection);
        this.pollUntilDone(context, connection);
    }

    protected final void pollUntilDone(LockCredential context, Connection connection) throws IOException {
        long now = System.currentTimeMillis();
        // With the 30000 ms default, the loop makes about sixty polls before giving up.
        long yield = now + this.timeout;
        StatusPoll poll = new StatusPoll();
        poll.process(context, connection);
        while (poll.pending) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new InterruptedIOException();
            }
            // Cancellation and timeout are checked only after each sleep, so they take effect
            // within about half a second plus one poll.
            if (this.isCancelled()) {
                throw new LockException("Cancelled long running operation.");
            }
            now = System.currentTimeMillis();
            if (yield < now) {
                throw new TimedOutException();
            }

            poll.process(context, connection);
        }

        // An operation that finishes without success throws with the lock's message, or with just
        // the prefix when there is none.
        if (!poll.success) {
            String msg = poll.message;
            if (msg == null) {
                msg = "";
            }

            throw new LockException("Failed long running operation. " + msg);
        }
    }

    public final void cancel() {
        this.cancelled = true;
    }

    private boolean isCancelled() {
        return this.cancelled;
    }
}

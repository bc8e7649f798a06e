/*
 * Asks the lock for the state of a long-running operation and exposes pending, success and message
 * to LongRunningCommand's loop. StatusResponseReader sets these from a good reply, and this class
 * sets them itself when reading fails.
 */
package unnamed;

import java.io.IOException;

import se.jalrizo.mobile.commonlock.LockException;

public final class StatusPoll extends AbstractCommand {
    boolean pending;
    boolean success;
    String message;
    /**
     * Counts reads that passed verifyStatus. StatusResponseReader resets it on a full reply, and
     * the next reader throws once it reaches 4.
     */
    int attempts = 0;
    /**
     * Counts error 232 replies that were treated as pending, and the next error at 5 resets it to
     * 0.
     */
    int failures = 0;

    @Override
    public final int getType() {
        return 12;
    }

    @Override
    public final void readBody(LockCredential context, Connection connection) throws IOException {
        LockStatusMessage reader = null;
        try {
            reader = (new StatusResponseReader(this, connection.getInputStream()));
            reader.verifyStatus();
            this.attempts++;
        } catch (LockException e) {
            if (this.failures < 5) {
                DebugLog.log("----------------before LockException exception ----------------");
                // Code 232 is treated as still pending with message "1", so the caller polls
                // again.
                if (e.getCode() == 232) {
                    DebugLog.log("----------------run LockException exception ----------------");
                    this.pending = true;
                    this.success = false;
                    this.message = "1";
                    if(reader != null){
                        reader.pending = true;
                        reader.verifyStatus();
                    }
                    ++this.failures;
                    DebugLog.log("retry after exception: " + this.failures);
                } else {
                    // Any other error ends polling as a failure carrying the exception's message.
                    this.pending = false;
                    this.success = false;
                    this.message = e.getMessage();
                }
            } else {
                this.success = false;
                reader.pending = true;
                reader.verifyStatus();
                this.failures = 0;
            }
        }

    }

    public final boolean isPending() {
        return this.pending;
    }

    public final boolean isSuccess() {
        return this.success;
    }

    public final String getMessage() {
        return this.message;
    }
}

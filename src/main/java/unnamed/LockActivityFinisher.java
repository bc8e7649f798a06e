/*
 * Adapts a lock activity to the ActivityFinisher interface, so callers can close it through
 * finish().
 */
package unnamed;

import se.evvitor.sttmobile.activity.SttMobileLockActivity;

public final class LockActivityFinisher implements ActivityFinisher {
    private SttMobileLockActivity activity;

    private LockActivityFinisher(SttMobileLockActivity sttMobileLockActivity) {
        this.activity = sttMobileLockActivity;
    }

    /**
     * The byte argument is not read; it only makes this public constructor distinct from the
     * private one.
     */
    public LockActivityFinisher(SttMobileLockActivity sttMobileLockActivity, byte b) {
        this(sttMobileLockActivity);
    }

    public final void finish() {
        this.activity.finish();
    }
}

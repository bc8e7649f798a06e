/*
 * Adapts a list activity to the ActivityFinisher interface, so callers can close it through
 * finish().
 */
package unnamed;

import se.evvitor.sttmobile.activity.SttMobileListActivity;

public final class ListActivityFinisher implements ActivityFinisher {
    private SttMobileListActivity activity;

    private ListActivityFinisher(SttMobileListActivity sttMobileListActivity) {
        this.activity = sttMobileListActivity;
    }

    /**
     * The byte argument is not read; it only makes this public constructor distinct from the
     * private one.
     */
    public ListActivityFinisher(SttMobileListActivity sttMobileListActivity, byte b) {
        this(sttMobileListActivity);
    }

    public final void finish() {
        this.activity.finish();
    }
}

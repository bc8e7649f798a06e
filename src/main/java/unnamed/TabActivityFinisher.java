/*
 * Adapts a tab activity to the ActivityFinisher interface, so callers can close it through
 * finish().
 */
package unnamed;

import se.evvitor.sttmobile.activity.SttMobileTabActivity;

public final class TabActivityFinisher implements ActivityFinisher {
    private SttMobileTabActivity activity;

    private TabActivityFinisher(SttMobileTabActivity sttMobileTabActivity) {
        this.activity = sttMobileTabActivity;
    }

    /**
     * The byte argument is not read; it only makes this public constructor distinct from the
     * private one.
     */
    public TabActivityFinisher(SttMobileTabActivity sttMobileTabActivity, byte b) {
        this(sttMobileTabActivity);
    }

    public final void finish() {
        this.activity.finish();
    }
}

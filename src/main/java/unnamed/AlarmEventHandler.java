/*
 * Implements AlarmEventCallback with an onEvent that performs no action when called.
 */
package unnamed;

import se.evvitor.sttmobile.activity.AlarmActivity;

public final class AlarmEventHandler implements AlarmEventCallback {
    private AlarmActivity activity;

    public AlarmEventHandler(AlarmActivity activity) {
    }

    @Override
    public final void onEvent() {
    }
}

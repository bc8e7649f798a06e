/*
 * Runnable whose run shows dialog 3 on the given alarm activity; it holds no other state.
 */
package unnamed;

import se.evvitor.sttmobile.activity.AlarmActivity;

public final class AlarmShowDialogRunnable implements Runnable {
    private AlarmActivity activity;

    public AlarmShowDialogRunnable(AlarmActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.showDialog(3);
    }
}

/*
 * Finishes the flow started by ProgressSyncClickListener: it dismisses that listener's progress
 * dialog, finishes the alarm state and closes the password dialog.
 */
package unnamed;

final class SyncFinishRunnable implements Runnable {
    SyncFinishRunnable(ProgressSyncClickListener progressSyncClickListener) {
        this.parent = progressSyncClickListener;
    }

    public final void run() {
        // progressDialog is assigned in onClick before this runnable is posted.
        this.parent.dialog.progressDialog.dismiss();
        this.parent.dialog.alarmState.finish();
        this.parent.dialog.dismiss();
    }

    private ProgressSyncClickListener parent;
}

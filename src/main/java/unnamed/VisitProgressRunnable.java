/*
 * Takes a wake lock once per activity and shows the supplied dialog as a horizontal,
 * non-cancellable busy bar.
 */
package unnamed;

import android.app.ProgressDialog;
import android.os.PowerManager;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.VisitActivity;

public final class VisitProgressRunnable implements Runnable {
    private VisitActivity activity;
    private ProgressDialog dialog;

    public VisitProgressRunnable(VisitActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // A wake lock is created and acquired only when none is stored, so repeated runs do not
        // acquire a second one.
        if (VisitActivity.getWakeLock(this.activity) == null) {
            VisitActivity.setWakeLock(this.activity, VisitActivity.getPowerManager(this.activity).newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "VisitActivity"));
            VisitActivity.getWakeLock(this.activity).acquire();
        }
        this.dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.dialog.setTitle(this.activity.getText(R.string.busy_wait));
        this.dialog.setMessage(this.activity.getText(R.string.busy_message));
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        // Progress runs from 0 to 1000, so a reported value of 250 fills a quarter of the bar.
        this.dialog.setMax(1000);
        this.dialog.show();
    }
}

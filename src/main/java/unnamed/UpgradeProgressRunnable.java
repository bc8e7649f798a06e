package unnamed;

import android.app.ProgressDialog;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.UppgradeActivity;

/**
 * Sets up and shows UppgradeActivity's firmware upgrade progress dialog (0..1000); posted to the
 * UI thread before the upgrade starts.
 */
public final class UpgradeProgressRunnable implements Runnable {
    private UppgradeActivity activity;
    private ProgressDialog dialog;

    public UpgradeProgressRunnable(UppgradeActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setTitle(activity.getText(R.string.info_title));
        dialog.setMessage(activity.getText(R.string.UPGRADE_LOCK_PROGRESS_MESSAGE_WAIT));
        dialog.setCancelable(false);
        dialog.setMax(1000);
        // The dialog is set up even while hidden, but shown only when visible.
        if (activity.visible) {
            dialog.show();
        }
    }
}

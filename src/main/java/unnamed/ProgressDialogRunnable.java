package unnamed;

import android.app.ProgressDialog;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.AlarmLockActivity;

/**
 * Shows the firmware upgrade progress dialog (0..1000) of AlarmLockActivity.
 */
public final class ProgressDialogRunnable implements Runnable {
    private AlarmLockActivity activity;
    private ProgressDialog dialog;

    public ProgressDialogRunnable(AlarmLockActivity activity, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(1000);
        dialog.setCancelable(false);
        dialog.setMessage(activity.getText(R.string.UPGRADE_LOCK_PROGRESS_MESSAGE_WAIT));
        dialog.show();
    }
}

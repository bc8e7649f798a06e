package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.HomeActivity;

/**
 * Yes of the logout warning: logs out although visits, alarms or work time are still active.
 */
public final class ConfirmDialogListener implements DialogInterface.OnClickListener {
    private HomeActivity activity;

    public ConfirmDialogListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        HomeActivity.setAlarmWarningShown(this.activity, false);
        this.activity.getApp().visitController.clearPendingMessages();
        new LogoutTask(this.activity, (byte) 0).execute();
    }
}

package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.AlarmLockActivity;

/**
 * OK of the "upgrade recommended" notice of AlarmLockActivity; cancels the dialog.
 */
public final class UpgradeRecommendedListener implements DialogInterface.OnClickListener {
    private AlarmLockActivity activity;

    public UpgradeRecommendedListener(AlarmLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}

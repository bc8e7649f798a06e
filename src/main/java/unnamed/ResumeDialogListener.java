package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.HomeActivity;

/**
 * OK of the stored message shown on resume: the message is shown once, then deleted.
 */
public final class ResumeDialogListener implements DialogInterface.OnClickListener {
    private HomeActivity activity;

    public ResumeDialogListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        RfidMessageStorage.clearStatus();
        this.activity.getApp().userSwitched = false;
        dialog.dismiss();
    }
}

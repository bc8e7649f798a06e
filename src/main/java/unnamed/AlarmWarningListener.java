package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.HomeActivity;

/**
 * Dialog button handler that only cancels the dialog. The activity argument is not kept.
 */
public final class AlarmWarningListener implements DialogInterface.OnClickListener {
    public AlarmWarningListener(HomeActivity activity) {}

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}

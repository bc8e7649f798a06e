package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.HomeActivity;

/**
 * Dialog button handler that only dismisses the dialog. The activity argument is not kept.
 */
public final class DialogDismissListener implements DialogInterface.OnClickListener {
    public DialogDismissListener(HomeActivity activity) {}

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}

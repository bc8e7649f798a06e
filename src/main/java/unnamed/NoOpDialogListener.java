/*
 * A dialog button listener that takes no action when clicked; the ActionExceptionActivity given to
 * the constructor is not kept.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.ActionExceptionActivity;

public final class NoOpDialogListener implements DialogInterface.OnClickListener {
    private ActionExceptionActivity activity;

    public NoOpDialogListener(ActionExceptionActivity activity) {
    }

    @Override
    public final void onClick(DialogInterface d, int w) {
    }
}

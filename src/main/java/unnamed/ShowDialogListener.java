/*
 * Reopens dialog 1 of the exception activity when a dialog button is clicked; the list's default
 * item opens this same dialog.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.ActionExceptionActivity;

public final class ShowDialogListener implements DialogInterface.OnClickListener {
        private ActionExceptionActivity activity;

        public ShowDialogListener(ActionExceptionActivity activity) {
            this.activity = activity;
        }

        @Override
        public final void onClick(DialogInterface d, int w) {
            activity.showDialog(1);
        }
}

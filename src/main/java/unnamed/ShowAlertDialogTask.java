/*
 * UI-thread task posted by LockMessageCallback.onFailure that replaces the progress dialog with an
 * error alert whose OK button is an UpgradeDialogClickListener.
 */
package unnamed;

import android.app.AlertDialog;
import se.evvitor.sttmobile.R;

final class ShowAlertDialogTask implements Runnable
{
    private LockMessageCallback owner;

    ShowAlertDialogTask( LockMessageCallback reference )
    {
        owner = reference;
    }

    public final void run()
    {
        // The alert is built only inside this check, so if the progress dialog is no longer
        // showing, no error appears. An exception while dismissing or showing is ignored and also
        // skips the alert.
        if ( owner.progressDialog.isShowing() ) {
            try {
                owner.progressDialog.dismiss();
                AlertDialog dialog = new AlertDialog.Builder(owner.activity).create();
                dialog.setTitle(owner.activity.getText( R.string.error ));
                dialog.setMessage(owner.activity.getText( R.string.lock_failure_text ));
                dialog.setButton(owner.activity.getText( R.string.button_label_OK ), new UpgradeDialogClickListener(owner));
                dialog.show();
            } catch ( Exception ex ) {
                // handled by not crashing
            }
        }
    }
}

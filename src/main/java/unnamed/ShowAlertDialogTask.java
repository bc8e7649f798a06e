package unnamed;

import android.app.AlertDialog;

final class ShowAlertDialogTask implements Runnable
{
    private LockMessageCallback owner;

    ShowAlertDialogTask( LockMessageCallback reference )
    {
        owner = reference;
    }

    public final void run()
    {
        // The alert is built and shown only if the progress dialog is still showing. Any exception
        // here, including one from show, means no alert appears.
        if ( owner.progressDialog.isShowing() ) {
            try {
                owner.progressDialog.dismiss();
                AlertDialog dialog = new AlertDialog.Builder(owner.activity).create();
                dialog.setTitle(owner.activity.getText( 2131165567 ));
                dialog.setMessage(owner.activity.getText( 2131165401 ));
                dialog.setButton(owner.activity.getText( 2131165291 ), new UpgradeDialogClickListener(owner));
                dialog.show();
            } catch ( Exception ex ) {
                // handled by not crashing
            }
        }
    }
}

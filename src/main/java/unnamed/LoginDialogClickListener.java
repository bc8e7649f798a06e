/*
 * Handles the OK press on the logged-out dialog. The fragment's host activity, which must be a
 * LoginActivity, is told it has logged out, and then the fragment is dismissed.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.LoginActivity;

final class LoginDialogClickListener implements DialogInterface.OnClickListener {
    private MessageDialogFragment dialogFragment;

    LoginDialogClickListener(MessageDialogFragment f) {
        dialogFragment = f;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ((LoginActivity) dialogFragment.getActivity()).onLoggedOut();
        dialogFragment.dismiss();
    }
}

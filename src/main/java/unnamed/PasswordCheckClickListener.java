/*
 * Checks the PIN typed into a password dialog against the logged-in user's stored password. On a
 * match it dismisses the dialog, disables the connection and clears the field; on a mismatch it
 * shows a short toast.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;
import se.evvitor.sttmobile.R;

final class PasswordCheckClickListener implements View.OnClickListener {
    private PasswordDialog dialog;

    PasswordCheckClickListener(PasswordDialog passwordDialog) {
        this.dialog = passwordDialog;
    }

    public final void onClick(View view) {
        String pin = this.dialog.pinInput.getText().toString();
        // Empty input does nothing, and so does a missing session or user; neither case shows a
        // toast.
        if (!TextUtils.isEmpty(pin)) {
            UserSession session = UserSession.getInstance();
            // The typed PIN is hashed with MD5 to hex before comparing, so user.password must hold
            // that same hex form.
            String pinHash = RsaHelper.md5Hex(pin);
            if (session != null && session.user != null) {
                if (session.user.password.equals(pinHash)) {
                    this.dialog.dismiss();
                    SessionManager.setConnectionEnabled(false);
                    // Clearing the field after dismissing means the dialog starts empty the next
                    // time it is shown.
                    this.dialog.pinInput.getText().clear();
                    return;
                }
                Toast.makeText(this.dialog.getContext(), this.dialog.getContext().getText(R.string.pin_wrong), Toast.LENGTH_SHORT).show();
            }
        }
    }
}

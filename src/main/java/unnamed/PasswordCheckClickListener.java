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
        String obj = this.dialog.pinInput.getText().toString();
        if (!TextUtils.isEmpty(obj)) {
            UserSession instance = UserSession.getInstance();
            String md5Hex = RsaHelper.md5Hex(obj);
            if (instance != null && instance.user != null) {
                if (instance.user.password.equals(md5Hex)) {
                    this.dialog.dismiss();
                    SessionManager.setConnectionEnabled(false);
                    this.dialog.pinInput.getText().clear();
                    return;
                }
                Toast.makeText(this.dialog.getContext(), this.dialog.getContext().getText(R.string.pin_wrong), Toast.LENGTH_SHORT).show();
            }
        }
    }
}

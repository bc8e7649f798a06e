/*
 * Full-screen PIN dialog built from the password_dialog layout. onCreate wires the OK button to a
 * PasswordCheckClickListener and the cancel button to a ProgressSyncClickListener, each created
 * with this dialog, then shows the PIN prompt with an empty input. The constructor's
 * SessionManager and ActivityFinisher, the handler, the progress dialog and the PIN input sit in
 * package-visible fields, so those listeners and the handler classes can reach them. Showing the
 * dialog also calls SessionManager.setConnectionEnabled(true).
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import se.evvitor.sttmobile.R;

public final class PasswordDialog extends Dialog {
    ProgressDialog progressDialog;
    EditText pinInput;
    private TextView statusText;
    private Button okButton;
    private Button cancelButton;
    Handler handler = new DialogMessageHandler(this);
    /**
     * Both listeners are created once per dialog, so wiring the buttons again reuses the same
     * listener objects.
     */
    private View.OnClickListener okListener = new PasswordCheckClickListener(this);
    private View.OnClickListener cancelListener = new ProgressSyncClickListener(this);
    SessionManager visitState;
    ActivityFinisher alarmState;

    public PasswordDialog(Context context, SessionManager sessionManager, ActivityFinisher activityFinisher) {
        super(context, R.style.FullScreenDialogTheme);
        this.visitState = sessionManager;
        this.alarmState = activityFinisher;
    }

    @Override
    protected final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Window window = this.getWindow();
        if (window != null) {
            MessageLog.log("window is: " + window);
        }
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.password_dialog);
        this.pinInput = (EditText)this.findViewById(R.id.password_pin_input);
        this.statusText = (TextView)this.findViewById(R.id.password_status_text);
        this.okButton = (Button)this.findViewById(R.id.action_button);
        this.okButton.setOnClickListener(this.okListener);
        this.cancelButton = (Button)this.findViewById(R.id.password_cancel_button);
        this.cancelButton.setOnClickListener(this.cancelListener);
        this.statusText.setText(this.getContext().getText(R.string.pin_prompt));
        // The input's existing Editable is cleared rather than replaced, so each creation starts
        // with an empty PIN.
        this.pinInput.getText().clear();
        this.pinInput.setFocusable(true);
    }

    /**
     * Repeats the view lookups and button wiring done in onCreate. findViewById finds these views
     * only after setContentView has run; before that the button calls would throw on null.
     */
    private void bindViews() {
        this.pinInput = (EditText)this.findViewById(R.id.password_pin_input);
        this.statusText = (TextView)this.findViewById(R.id.password_status_text);
        this.okButton = (Button)this.findViewById(R.id.action_button);
        this.okButton.setOnClickListener(this.okListener);
        this.cancelButton = (Button)this.findViewById(R.id.password_cancel_button);
        this.cancelButton.setOnClickListener(this.cancelListener);
    }

    /**
     * Puts back the prompt text and empties the PIN field, the same state that onCreate leaves the
     * dialog in.
     */
    private void resetInput() {
        this.statusText.setText(this.getContext().getText(R.string.pin_prompt));
        this.pinInput.getText().clear();
        this.pinInput.setFocusable(true);
    }

    @Override
    public final void show() {
        super.show();
        SessionManager.setConnectionEnabled(true);
    }

    // swallow the back and search keys so the dialog cannot be dismissed with them
    @Override
    public final boolean onKeyDown(int n, KeyEvent keyEvent) {
        // Returning true marks the key event as consumed, so the base Dialog never handles it and
        // cannot cancel itself.
        if (n == 4 || n == 84) {
            return true;
        }
        return super.onKeyDown(n, keyEvent);
    }

    /**
     * Shows a short toast with the wrong-PIN text on the dialog's context; the typed input is left
     * as it is.
     */
    final void showError() {
        Toast.makeText(this.getContext(), this.getContext().getText(R.string.pin_wrong), Toast.LENGTH_SHORT).show();
    }

    private void focusInputDelayed() {
        // Posts a DialogDismissRunnable for this dialog on the dialog's handler, to run after 500
        // ms.
        this.handler.postDelayed(new DialogDismissRunnable(this), 500L);
    }
}

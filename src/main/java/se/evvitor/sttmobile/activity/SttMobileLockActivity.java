/*
 * Puts a PIN lock in front of a plain Activity: the window is marked secure at creation, and each
 * resume consults the shared SessionManager. Only a logged-in user with the PIN option on and no
 * alarm ringing or active is checked. A set static connection flag shows the PasswordDialog at
 * once; otherwise the static on and off timestamps are compared with the key lock timeout. The
 * stamps are reset to -1 once used.
 */
package se.evvitor.sttmobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.WindowManager;

import se.evvitor.sttmobile.ApplicationState;

import unnamed.AppProvider;
import unnamed.LockActivityFinisher;
import unnamed.MessageLog;
import unnamed.PasswordDialog;
import unnamed.SessionManager;

/**
 * Plain Activity that prevents screenshots and shows the password lock dialog on resume
 * when the app has been away for longer than the key lock timeout.
 */
public class SttMobileLockActivity extends Activity implements AppProvider {
    /**
     * Created lazily on the first resume that needs it and reused afterwards, so the isShowing
     * checks prevent stacking a second dialog.
     */
    private PasswordDialog lockDialog = null;

    @Override
    public final SessionManager getApp() {
        // Requires the application object to be ApplicationState; otherwise the cast throws
        // ClassCastException.
        return ((ApplicationState) getApplication()).appServices;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                             WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SessionManager m = ((ApplicationState) getApplication()).appServices;
        if (m.isLoggedIn() && m.settings.pinCodeEnabled) {
            if (!m.serverConnection.ringing && !m.serverConnection.active) {
                if (SessionManager.isConnectionEnabled()) {
                    if (lockDialog == null)
                        lockDialog = new PasswordDialog(this, m, new LockActivityFinisher(this, (byte) 0));
                    if (!lockDialog.isShowing())
                        lockDialog.show();
                    SessionManager.setOnTime(-1L);
                    SessionManager.setOffTime(-1L);
                    return;
                }
                long onTime = SessionManager.getOnTime();
                long offTime = SessionManager.getOffTime();
                if (onTime == -1L && offTime == -1L) {
                    if (lockDialog != null && lockDialog.isShowing())
                        lockDialog.dismiss();
                    return;
                }
                long elapsed;
                // Off stamp newer than on stamp: the time is measured from the off stamp to now on
                // the elapsedRealtime clock. Example: off 5000 and now 40000 give 35000, which
                // exceeds a timeout of 30 (30000), so the dialog is shown.
                if (offTime > onTime) {
                    MessageLog.log((new StringBuilder("the time is: ")).append(SystemClock.elapsedRealtime()).toString());
                    elapsed = SystemClock.elapsedRealtime() - offTime;
                } else if (offTime == -1L) {
                    if (lockDialog != null && lockDialog.isShowing())
                        SessionManager.setConnectionEnabled(true);
                    return;
                } else {
                    // On stamp at or after the off stamp: the gap between the two is used, e.g.
                    // off 10000 and on 50000 give 40000.
                    elapsed = onTime - offTime;
                }
                if (elapsed > m.settings.keyLockTimeout * 1000) {
                    if (lockDialog == null)
                        lockDialog = new PasswordDialog(this, m, new LockActivityFinisher(this, (byte) 0));
                    if (!lockDialog.isShowing())
                        lockDialog.show();
                }
            }
            // Also reached while an alarm rings or is active, so stale stamps never carry
            // over to the next resume.
            SessionManager.setOnTime(-1L);
            SessionManager.setOffTime(-1L);
        }
    }
}

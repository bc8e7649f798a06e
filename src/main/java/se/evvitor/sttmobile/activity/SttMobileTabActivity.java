/*
 * Abstract base for tabbed screens that applies the same resume-time PIN lock as the plain lock
 * activity: a secure window, a lazily created PasswordDialog, and a decision driven by
 * SessionManager's static connection flag and on/off timestamps compared with the key lock
 * timeout. Unlike the plain variant, it also dismisses the dialog on every pause. The dialog is
 * therefore only shown while the activity is in front, and the decision is made again on the next
 * resume.
 */
package se.evvitor.sttmobile.activity;

import android.app.TabActivity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.WindowManager;

import se.evvitor.sttmobile.ApplicationState;

import unnamed.AppProvider;
import unnamed.MessageLog;
import unnamed.PasswordDialog;
import unnamed.SessionManager;
import unnamed.TabActivityFinisher;

/**
 * TabActivity with FLAG_SECURE and the password lock dialog logic.
 */
public abstract class SttMobileTabActivity extends TabActivity implements AppProvider {
    /**
     * Tied to this activity through TabActivityFinisher and reused across resumes; onPause only
     * dismisses it and never clears the reference.
     */
    private PasswordDialog lockDialog = null;

    @Override
    public final SessionManager getApp() {
        return ((ApplicationState) getApplication()).appServices;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SessionManager m = ((ApplicationState) getApplication()).appServices;
        if (m.isLoggedIn() && m.settings.pinCodeEnabled) {
            if (!m.serverConnection.ringing && !m.serverConnection.active) {
                if (SessionManager.isConnectionEnabled()) {
                    if (lockDialog == null)
                        lockDialog = new PasswordDialog(this, m, new TabActivityFinisher(this, (byte) 0));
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
                if (offTime > onTime) {
                    MessageLog.log((new StringBuilder("the time is: ")).append(SystemClock.elapsedRealtime()).toString());
                    elapsed = SystemClock.elapsedRealtime() - offTime;
                } else if (offTime == -1L) {
                    if (lockDialog != null && lockDialog.isShowing())
                        SessionManager.setConnectionEnabled(true);
                    return;
                } else {
                    elapsed = onTime - offTime;
                }
                if (elapsed > m.settings.keyLockTimeout * 1000) {
                    if (lockDialog == null)
                        lockDialog = new PasswordDialog(this, m, new TabActivityFinisher(this, (byte) 0));
                    if (!lockDialog.isShowing())
                        lockDialog.show();
                }
            }
            // Reached also while an alarm rings or is active. The early returns above skip
            // this reset.
            SessionManager.setOnTime(-1L);
            SessionManager.setOffTime(-1L);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MessageLog.log("ONPAUSE");
        // Because of this dismissal, a resume that finds both stamps at -1 has nothing left to
        // hide, while a set connection flag brings the dialog back.
        if (lockDialog != null && lockDialog.isShowing())
            lockDialog.dismiss();
    }
}

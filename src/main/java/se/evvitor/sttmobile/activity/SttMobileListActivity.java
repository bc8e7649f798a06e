package se.evvitor.sttmobile.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.WindowManager;

import se.evvitor.sttmobile.ApplicationState;

import unnamed.ActivityFinisher;
import unnamed.AppProvider;
import unnamed.ListActivityFinisher;
import unnamed.MessageLog;
import unnamed.PasswordDialog;
import unnamed.SessionManager;

public abstract class SttMobileListActivity extends ListActivity implements AppProvider
{
	private PasswordDialog pinLockDialog = null; 
	
	/**
	 * As in SttMobileActivity, the application object must be an ApplicationState.
	 */
	@Override
	public final SessionManager getApp()
	{
		ApplicationState aService = (ApplicationState) getApplication();
		return aService.appServices;
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE); // This will make the window to secure and soon as you enter this view
	}

	/**
	 * Checks the pin lock only when logged in with pin code enabled, and never while an alarm
	 * rings or is active.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		ApplicationState aService = (ApplicationState) getApplication();
		final SessionManager appServices = aService.appServices;
		// check that we're logged in and have pin-lock enabled before we check the passcode lock
        if (appServices.isLoggedIn() && appServices.settings.pinCodeEnabled)
        {
            if( !appServices.serverConnection.ringing && !appServices.serverConnection.active)
            {
                // With the connection enabled the dialog is shown at once and both times are
                // reset, so the next resume starts fresh.
                if(SessionManager.isConnectionEnabled())
                {
                    if(pinLockDialog == null)
                    {
                        // create the popups listener
                        final ActivityFinisher loginOnClickListener = new ListActivityFinisher(this, (byte) 0);
                        pinLockDialog = new PasswordDialog(this, appServices, loginOnClickListener);
                    }
                    if(!pinLockDialog.isShowing())
                    {
                        pinLockDialog.show();
                    }
                    SessionManager.setOnTime(-1);
                    SessionManager.setOffTime(-1);
                    return;
                }

                long checkOnTime 	= SessionManager.getOnTime();
                long checkOffTime 	= SessionManager.getOffTime();

                // Both times at -1 mean no off period has been recorded, so no lock is needed.
                if(checkOnTime == -1 && checkOffTime == -1)
                {
                    // this one is valid
                    if(pinLockDialog != null && pinLockDialog.isShowing())
                    {
                        pinLockDialog.dismiss();
                    }
                    return;
                }

                // Off is later than on, so the lock has lasted from off until now.
                if(checkOffTime > checkOnTime)
                {
                    MessageLog.log("the time is: " + SystemClock.elapsedRealtime());
                    checkOnTime = SystemClock.elapsedRealtime() - checkOffTime; // calculate the time from when off was last set until now 
                }
                else if(checkOffTime == -1)
                {
                    if(pinLockDialog != null && pinLockDialog.isShowing())
                    {
                        SessionManager.setConnectionEnabled(true);
                    }
                    return;
                }
                else
                {
                    checkOnTime = checkOnTime - checkOffTime; // calculate the time from when off was set until on was last set
                }

                // check if the passed time is more than the timeout 
                if(checkOnTime > (appServices.settings.keyLockTimeout * 1000))
                {
                    if(pinLockDialog == null)
                    {
                        // create the popups listener
                        final ActivityFinisher loginOnClickListener = new ListActivityFinisher(this, (byte) 0);
                        pinLockDialog = new PasswordDialog(this, appServices, loginOnClickListener);
                    }
                    if(!pinLockDialog.isShowing())
                    {
                        pinLockDialog.show();
                    }
                }
            }
            // Reset here even when a connection was in progress and nothing was checked.
            SessionManager.setOnTime(-1);
            SessionManager.setOffTime(-1);
        }
	}
}

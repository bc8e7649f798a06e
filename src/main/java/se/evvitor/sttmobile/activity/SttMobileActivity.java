/*
 * Base FragmentActivity: getApp returns the SessionManager held by the ApplicationState
 * application object, and onCreate sets FLAG_SECURE, which blocks screenshots of each subclass
 * window.
 */
package se.evvitor.sttmobile.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;

import se.evvitor.sttmobile.ApplicationState;

import unnamed.AppProvider;
import unnamed.SessionManager;

public abstract class SttMobileActivity extends FragmentActivity implements AppProvider
{
	@Override
	public final SessionManager getApp()
	{
		// The cast throws ClassCastException if the application object is not an ApplicationState.
		ApplicationState aService = (ApplicationState) getApplication();
		return aService.appServices;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE); // This will make the window to secure and soon as you enter this view
	}
	
	
}

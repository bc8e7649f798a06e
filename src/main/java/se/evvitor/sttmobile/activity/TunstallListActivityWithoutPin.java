/*
 * Abstract base for list screens that gives them the app's session manager through getApp and
 * marks their windows secure.
 */
package se.evvitor.sttmobile.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import se.evvitor.sttmobile.ApplicationState;

import unnamed.AppProvider;
import unnamed.SessionManager;

/**
 * Base list activity that does not use the PIN screen lock.
 */
public abstract class TunstallListActivityWithoutPin extends ListActivity
		implements AppProvider {

	/**
	 * Final, so every subclass reaches the same appServices object held by the application.
	 */
	@Override
	public final SessionManager getApp() {
		return ((ApplicationState) getApplication()).appServices;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window win = getWindow();
		// FLAG_SECURE keeps the window content out of screenshots and off non-secure displays, and
		// it is set here before any subclass sets its content.
		win.setFlags(LayoutParams.FLAG_SECURE, LayoutParams.FLAG_SECURE);

	}

}

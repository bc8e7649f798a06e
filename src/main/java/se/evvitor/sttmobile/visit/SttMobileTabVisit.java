/*
 * Base tab activity that hands out the SessionManager held by this application's ApplicationState.
 */
package se.evvitor.sttmobile.visit;

import android.app.TabActivity;

import se.evvitor.sttmobile.ApplicationState;

import unnamed.AppProvider;
import unnamed.SessionManager;

public abstract class SttMobileTabVisit extends TabActivity implements AppProvider {
	
    @Override
    public final SessionManager getApp() {
    	// Assumes the Android application object is an ApplicationState; any other application
    	// class makes this cast throw ClassCastException.
    	return ((ApplicationState) this.getApplication()).appServices;
    }

}

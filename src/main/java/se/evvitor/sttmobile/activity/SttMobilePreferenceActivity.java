/*
 * Gives preference screens the same secure window and the same access to the shared SessionManager
 * as the other base activities. This class adds no PIN prompt on resume.
 */
package se.evvitor.sttmobile.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.WindowManager;

import se.evvitor.sttmobile.ApplicationState;

import unnamed.AppProvider;
import unnamed.SessionManager;

/**
 * PreferenceActivity with FLAG_SECURE. Prevents screenshots and recent-apps thumbnails.
 */
public class SttMobilePreferenceActivity extends PreferenceActivity implements AppProvider {
    @Override
    public final SessionManager getApp() {
        return ((ApplicationState) getApplication()).appServices;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }
}

/*
 * Preference screen that keeps each text preference's summary showing its stored value and applies
 * changes as they happen. The change listener is registered in onResume and removed in onPause, so
 * only edits made while the screen is in front are handled. Each change refreshes that key's
 * summary, sends a new DM80 primary or secondary address to the client, and reinitialises
 * SettingsStorage.
 */
package se.evvitor.sttmobile.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.Window;
import android.view.WindowManager;

import se.evvitor.sttmobile.R;

import unnamed.ActivityHeaderHelper;
import unnamed.MessageLog;
import unnamed.NfcForegroundHelper;
import unnamed.SessionManager;
import unnamed.SettingsStorage;

public class SmPreferences extends SttMobilePreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    private static String dm80FirstKey = "setting_dm80_1";
    
    private static String dm80SecondKey = "setting_dm80_2";
    
    private static String phoneKey = "setting_phone";
    
    private static String mymaxEnabledKey = "mymax_enabled";
    
    private static String demoModeTagKey = "tag_demo_mode";
    
    private NfcForegroundHelper lifecycleHelper;

  

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // requestWindowFeature has to be called before content is added, so it runs before
        // super.onCreate and addPreferencesFromResource; the custom title is applied only if the
        // request succeeded.
        boolean hasCustomTitle = requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE); // This will make the window to secure and soon as you enter this view
        lifecycleHelper = new NfcForegroundHelper(this, 0);
        // Use custom window title
        if (hasCustomTitle)
            getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.app_title);
        addPreferencesFromResource(R.xml.preferences);

        ActivityHeaderHelper.setTitle(this, getText(R.string.sm_preferences_title));

        
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        // Summaries for the two DM80 addresses and the phone are filled once here; later updates
        // come from onSharedPreferenceChanged.
        updateSummary(dm80FirstKey,  sharedPrefs);
        updateSummary(dm80SecondKey, sharedPrefs);
        updateSummary(phoneKey,      sharedPrefs);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        lifecycleHelper.enableForegroundDispatch();
        MessageLog.log("SmPreferences visible");
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MessageLog.log("SmPreferences Notvisible");
        lifecycleHelper.disableForegroundDispatch();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
    {
    	updateSummary(key, sharedPreferences);


        if(key.equals(dm80FirstKey))
        {
            getApp();
            // An empty string is passed when the key has no stored value.
            SessionManager.getDm80Client().setPrimaryAddress(sharedPreferences.getString(key, ""));
        }
        else if(key.equals(dm80SecondKey))
        {
            getApp();
            SessionManager.getDm80Client().setSecondaryAddress(sharedPreferences.getString(key, ""));
        }

        // Runs for every changed key, not only the DM80 ones.
        SettingsStorage.getInstance().init(this);
    }

    

  

    private void updateSummary(String key, SharedPreferences sharedPreferences)
    {
    	// findPreference returns null for a key that is not on this screen, which fails the
    	// instanceof test, so unknown keys and non-text preferences are ignored.
    	if(getPreferenceScreen().findPreference(key) instanceof EditTextPreference)
        {
            ((EditTextPreference) getPreferenceScreen().findPreference(key)).setSummary(sharedPreferences.getString(key, ""));
        }
    }
}

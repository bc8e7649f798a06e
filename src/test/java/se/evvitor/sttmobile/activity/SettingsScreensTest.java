package se.evvitor.sttmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.TestServers;
import se.evvitor.sttmobile.WithTestServers;
import unnamed.SessionManager;
import unnamed.SettingsStorage;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest extends WithTestServers {
    @Test
    public void settingsScreenHandsChangedServersAndPhoneToTheClient() {
        SmPreferences screen = Robolectric.buildActivity(SmPreferences.class).setup().get();
        edit(screen, "setting_dm80_1", "127.0.0.1:5001");
        edit(screen, "setting_dm80_2", "127.0.0.1:5002");
        edit(screen, "setting_phone", "0705550000");

        assertEquals("127.0.0.1:5001", SessionManager.getDm80Client().getPrimaryAddress());
        assertEquals("127.0.0.1:5002", SessionManager.getDm80Client().getSecondaryAddress());
        assertEquals("0705550000", SettingsStorage.getInstance().getSettings().getDisplayName());
        assertEquals("127.0.0.1:5001", screen.findPreference("setting_dm80_1").getSummary());
    }

    @Test
    public void aboutFromTheLoginMenuShowsTheVersion() {
        TestServers.pickMenuItem(TestServers.openLogin().get(), R.id.login_menu, R.string.txt_info);
        AboutActivity about = TestServers.startedScreen(AboutActivity.class);
        assertEquals("3.11.16", ((TextView) about.findViewById(R.id.about_text)).getText().toString());
        assertEquals("Rev 3835", ((TextView) about.findViewById(R.id.about_rev)).getText().toString());
        about.findViewById(R.id.buttonclose).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void aboutFromTheLockHomeShowsTheServersAndPhone() throws Exception {
        servers = TestServers.start(TestServers.sampleDataWith("<Application>ActionAlarm</Application>",
                "<Application>Lock</Application>"));
        LockHomeActivity home = (LockHomeActivity) servers.login().get();
        shadowOf(home).clickMenuItem(3);
        AboutActivity about = TestServers.startedScreen(AboutActivity.class);
        String text = ((TextView) about.findViewById(R.id.about_text)).getText().toString();
        assertTrue(text, text.contains("3.11.16 rev 3835"));
        assertTrue(text, text.contains(about.getString(R.string.about_dm80_1) + " " + servers.dm80Address()));
        assertTrue(text, text.endsWith(about.getString(R.string.phone) + " " + TestServers.PHONE));
    }

    /** Opens the setting's dialog as a tap on its row does, types the value and presses OK. */
    private static void edit(SmPreferences screen, String key, String value) {
        EditTextPreference pref = (EditTextPreference) screen.findPreference(key);
        PreferenceScreen root = screen.getPreferenceScreen();
        for (int i = 0; i < root.getRootAdapter().getCount(); i++) {
            if (root.getRootAdapter().getItem(i) == pref) {
                root.onItemClick(screen.getListView(), null, i, i);
            }
        }
        pref.getEditText().setText(value);
        ((AlertDialog) pref.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package se.evvitor.sttmobile.wizard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.evvitor.sttmobile.TestServers.text;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.TestServers;
import se.evvitor.sttmobile.WithTestServers;
import unnamed.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class SetupWizardTest extends WithTestServers {
    private MainActivity wizard;

    @Before
    public void startServers() throws Exception {
        servers = TestServers.start();
        // A phone that has not been set up yet.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .remove("setting_dm80_1").remove("setting_phone").commit();
        SessionManager.getDm80Client().setPrimaryAddress("");
    }

    @Test
    public void wizardChecksAndSavesTheServersAndPhoneForTheNextLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestServers.pickMenuItem(TestServers.openLogin().get(), R.id.login_menu, R.string.menu_settings);
        wizard = TestServers.startedScreen(MainActivity.class);

        next(); // start page -> server page
        assertFalse("an empty server is refused", wizard.findViewById(R.id.next_button).isEnabled());
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        String unreachable = "127.0.0.1:" + closedPort;
        type(R.id.txtserver_one, servers.dm80Address());
        wizard.findViewById(R.id.server_toggle_label).performClick();
        type(R.id.txtserver_two, unreachable);
        assertTrue(wizard.findViewById(R.id.next_button).isEnabled());
        validate();
        assertStatus(R.id.server_one_status, R.drawable.server_status_ok);
        assertStatus(R.id.server_two_status, R.drawable.server_status_failed);

        type(R.id.txtserver_one, "127.0.0.1"); // no port
        validate();
        assertStatus(R.id.server_one_status, R.drawable.server_status_failed);
        type(R.id.txtserver_one, servers.dm80Address());

        next(); // -> phone page
        assertFalse("a phone number is required", wizard.findViewById(R.id.next_button).isEnabled());
        type(R.id.txtphone_number, TestServers.PHONE);
        type(R.id.txtphone_name, "Nurse phone 3");
        next(); // -> review
        next(); // save
        assertTrue(wizard.isFinishing());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals(servers.dm80Address(), prefs.getString("setting_dm80_1", null));
        assertEquals(unreachable, prefs.getString("setting_dm80_2", null));
        assertEquals(TestServers.PHONE, prefs.getString("setting_phone", null));
        assertEquals("Nurse phone 3", prefs.getString("phone_name", null));
        assertEquals(servers.dm80Address(), SessionManager.getDm80Client().getPrimaryAddress());
        assertEquals(unreachable, SessionManager.getDm80Client().getSecondaryAddress());

        servers.login();
        Element request = servers.dm80.received("MELoginRequest").get(0);
        assertEquals(TestServers.PHONE, text(request, "MENumber"));
        assertEquals("Nurse phone 3", text(request, "PhoneName"));
        assertEquals(unreachable, text(request, "SecondaryServerAddress"));
    }

    private void next() {
        wizard.findViewById(R.id.next_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(int id, String text) {
        ((TextView) wizard.findViewById(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void validate() {
        wizard.findViewById(R.id.server_validate_button).performClick();
        ImageView one = (ImageView) wizard.findViewById(R.id.server_one_status);
        TestServers.waitFor("the server check", () -> one.getVisibility() == View.VISIBLE, 30000);
    }

    private void assertStatus(int id, int drawable) {
        ImageView status = (ImageView) wizard.findViewById(id);
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(drawable, shadowOf(status.getBackground()).getCreatedFromResId());
    }
}

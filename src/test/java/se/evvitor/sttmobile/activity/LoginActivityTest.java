package se.evvitor.sttmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.evvitor.sttmobile.TestServers.text;

import android.app.AlertDialog;
import android.widget.EditText;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.TestServers;
import se.evvitor.sttmobile.WithSampleServers;
import unnamed.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends WithSampleServers {
    @Test
    public void goodCredentialsLogInAndShowTheHomeScreen() throws Exception {
        Object home = servers.login().get();

        assertEquals(HomeActivity.class, home.getClass());
        List<Element> logins = servers.dm80.received("MELoginRequest");
        assertEquals(1, logins.size());
        assertEquals("anna", text(logins.get(0), "Username"));
        assertEquals(TestServers.PHONE, text(logins.get(0), "MENumber"));
        SessionManager session = TestServers.session();
        assertEquals("ActionAlarm", session.settings.applicationMode);
        assertEquals(80, session.settings.keepAliveTimeout);
        assertEquals(2, session.getTeamList().size());
    }

    @Test
    public void wrongInputIsRefusedWithTheErrorTheScreenShows() throws Exception {
        LoginActivity login = TestServers.openLogin().get();

        TestServers.typeAndLogin(login, "", TestServers.PASSWORD);
        assertNotNull(((EditText) login.findViewById(R.id.login_username)).getError());
        TestServers.typeAndLogin(login, TestServers.USER, "");
        assertNotNull(((EditText) login.findViewById(R.id.login_password)).getError());
        TestServers.setPreference("setting_dm80_1", "");
        TestServers.typeAndLogin(login, TestServers.USER, TestServers.PASSWORD);
        assertEquals(login.getString(R.string.login_no_server), ShadowToast.getTextOfLatestToast());
        TestServers.setPreference("setting_dm80_1", servers.dm80Address());

        TestServers.typeAndLogin(login, TestServers.USER, "wrong");
        awaitDialog(login, R.string.code_bad_credentials);
        TestServers.setPreference("setting_phone", "0700000000");
        TestServers.typeAndLogin(login, TestServers.USER, TestServers.PASSWORD);
        awaitDialog(login, R.string.code_unknown_status_code);

        assertEquals(2, servers.dm80.received("MELoginRequest").size());
        assertNull(shadowOf(login).getNextStartedActivityForResult());
        assertTrue(!TestServers.session().isLoggedIn());
    }

    @Test
    public void loginFallsBackToTheSecondaryServerWhenThePrimaryIsDown() throws Exception {
        int deadPort;
        try (ServerSocket s = new ServerSocket(0)) {
            deadPort = s.getLocalPort();
        }
        TestServers.setPreference("setting_dm80_1", "127.0.0.1:" + deadPort);
        TestServers.setPreference("setting_dm80_2", servers.dm80Address());

        assertEquals(HomeActivity.class, servers.login().get().getClass());
        assertEquals(1, servers.dm80.received("MELoginRequest").size());
    }

    private static void awaitDialog(LoginActivity login, int message) {
        String expected = login.getString(message);
        TestServers.waitFor(expected, () -> {
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            return d != null && d.isShowing() && expected.equals(String.valueOf(shadowOf(d).getMessage()));
        }, 20000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}

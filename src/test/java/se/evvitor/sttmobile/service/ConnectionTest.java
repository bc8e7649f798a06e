package se.evvitor.sttmobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Element;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.TestServers;
import se.evvitor.sttmobile.WithTestServers;
import se.evvitor.sttmobile.activity.LoginActivity;
import se.evvitor.sttmobile.activity.TimeStampActivity;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest extends WithTestServers {
    @Test
    public void aSessionTheServerRejectsOnReconnectSendsTheUserToTheLogin() throws Exception {
        servers = TestServers.start();
        servers.login();
        TestServers.runStartedServices();

        servers.restartDm80(TestServers.sampleDataWith("passwordMd5=\"5ebe2294ecd0e0f08eab7690d2a6ee69\" phone=\"0701234567\" personnelId=\"2001\"",
                "passwordMd5=\"00000000000000000000000000000000\" phone=\"0701234567\" personnelId=\"2001\""));

        Intent[] relogin = new Intent[1];
        TestServers.waitFor("the login screen", () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getBooleanExtra("SHOW_INVALID_SESSION", false)) {
                relogin[0] = i;
            }
            return relogin[0] != null;
        }, 30000);
        assertEquals(LoginActivity.class.getName(), relogin[0].getComponent().getClassName());
        assertFalse(TestServers.session().isLoggedIn());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, relogin[0]).setup().get();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(login.getString(R.string.code_loggedout), String.valueOf(shadowOf(shown).getMessage()));
    }

    @Test
    public void aPostMadeWhileTheServerIsDownReachesItOnceItIsBack() throws Exception {
        servers = TestServers.start();
        servers.login();
        TestServers.runStartedServices();
        servers.dm80.stop();

        TimeStampActivity timeStamp = Robolectric.buildActivity(TimeStampActivity.class).setup().get();
        timeStamp.findViewById(R.id.startButton).performClick();
        long clicked = System.currentTimeMillis();
        TestServers.waitFor("the app's send attempts", () -> System.currentTimeMillis() > clicked + 3000, 5000);
        assertTrue(servers.dm80.received("Registration").isEmpty());

        servers.restartDm80(TestServers.SAMPLE_DATA);
        TestServers.fireAlarms();
        Element registration = servers.awaitDm80("Registration", 1).get(0);
        assertTrue(registration.getTextContent(), registration.getTextContent().contains("WORK_START"));
        assertNotNull(servers.awaitDm80("KeepAlive", 1));
    }
}

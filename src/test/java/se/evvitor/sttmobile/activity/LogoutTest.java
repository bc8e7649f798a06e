package se.evvitor.sttmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.TestServers;
import se.evvitor.sttmobile.WithTestServers;
import unnamed.PersonInfoStore;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest extends WithTestServers {
    @Test
    public void logoutFromHomeTellsTheServerPurgesTheDataAndOpensTheLogin() throws Exception {
        servers = TestServers.start();
        HomeActivity home = (HomeActivity) servers.login().get();
        assertEquals(2, consumersStored(home));

        home.onItemClick(null, 0, 1);

        assertLoggedOutTo(home);
        assertEquals(0, consumersStored(home));
    }

    @Test
    public void logoutWhileWorkTimeRunsAsksFirst() throws Exception {
        servers = TestServers.start();
        HomeActivity home = (HomeActivity) servers.login().get();
        PreferenceManager.getDefaultSharedPreferences(home).edit().putString("work_status", "start").commit();

        home.onItemClick(null, 0, 1);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(String.valueOf(shadowOf(warning).getMessage()).contains(home.getString(R.string.workStartErrorReport2)));
        assertTrue(TestServers.session().isLoggedIn());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertLoggedOutTo(home);
    }

    @Test
    public void removingTheDataOnTheLockHomeScreenLogsOutToTheLoginScreen() throws Exception {
        servers = TestServers.start(TestServers.sampleDataWith("<Application>ActionAlarm</Application>",
                "<Application>Lock</Application>"));
        LockHomeActivity home = (LockHomeActivity) servers.login().get();
        assertEquals(2, consumersStored(home));

        home.findViewById(2131427550).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        assertLoggedOutTo(home);
        assertEquals(0, consumersStored(home));
    }

    private void assertLoggedOutTo(Activity home) throws Exception {
        TestServers.waitFor("the login screen", () -> home.isFinishing(), 10000);
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, servers.awaitDm80("MELogoutMessage", 1).size());
        assertFalse(TestServers.session().isLoggedIn());
    }

    private static int consumersStored(Activity a) {
        Cursor c = new PersonInfoStore(a).queryAllOrderedByName();
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }
}

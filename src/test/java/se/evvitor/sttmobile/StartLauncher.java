package se.evvitor.sttmobile;

import android.app.Activity;
import android.app.ListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Start command for a look at the app (not part of the normal test run):
 * mvn test -Dtest=StartLauncher -Dsurefire.failIfNoSpecifiedTests=false
 * Starts the server replacement with the sample data, opens the launcher under Robolectric, logs in
 * as the sample user, picks the first team and prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher {

    @Test
    public void start() throws Exception {
        TestServers servers = TestServers.start();
        try {
            System.out.println("DM80 server replacement on " + servers.dm80Address() + ", online server on port "
                    + servers.online.getPort() + ", data " + TestServers.SAMPLE_DATA);
            System.out.println("Logging in as " + TestServers.USER + " through the launcher (LoginActivity)...");
            Activity home = servers.login().get();
            System.out.println("Home screen: " + home.getClass().getSimpleName() + " \"" + home.getTitle() + "\"");
            if (home instanceof ListActivity) {
                for (String row : TestServers.rows(((ListActivity) home).getListView())) {
                    System.out.println("  " + row);
                }
            }
        } finally {
            servers.stop();
        }
    }
}

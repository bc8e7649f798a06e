package se.evvitor.sttmobile.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.TestServers;
import se.evvitor.sttmobile.WithTestServers;
import se.evvitor.sttmobile.data.Service;
import unnamed.NamedList;
import unnamed.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest extends WithTestServers {
    private Process ftp;

    @After
    public void stopFtp() {
        if (ftp != null) {
            ftp.destroy();
        }
    }

    @Test
    public void homePreferencesSetShowTimeAndSortFlagsForTheLists() throws Exception {
        servers = TestServers.start();
        ActivityController<?> home = servers.login();
        TestServers.pickMenuItem(home.get(), R.id.m_notes, R.string.menuPreferences);
        ApplicationPrefernces prefs = TestServers.startedScreen(ApplicationPrefernces.class);

        tap(prefs, "settings_show_time");
        tap(prefs, "settings_sort_list");
        assertTrue("show time off", SessionManager.loginRetryPending);
        assertTrue("sort on", SessionManager.keepRunning);
        tap(prefs, "settings_show_time");
        tap(prefs, "settings_sort_list");
        assertFalse(SessionManager.loginRetryPending);
        assertFalse(SessionManager.keepRunning);
    }

    @Test
    public void callPadDialsTheTypedNumberOnlyWhenLoggedIn() throws Exception {
        servers = TestServers.start();
        CallActivity loggedOut = Robolectric.buildActivity(CallActivity.class).setup().get();
        assertEquals(LoginActivity.class.getName(), shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());

        servers.login();
        CallActivity call = Robolectric.buildActivity(CallActivity.class).setup().get();
        ((EditText) call.findViewById(R.id.Number_field)).setText("081234567");
        call.findViewById(R.id.Call).performClick();
        Intent dial = shadowOf(call).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:081234567", dial.getDataString());
    }

    @Test
    public void servicePickerGroupsTheStoredServices() throws Exception {
        servers = TestServers.start(TestServers.sampleDataWith("<item id=\"S3\" text=\"Shopping\" type=\"2\" autoJournal=\"false\" subType=\"\"/>",
                "<item id=\"S4\" text=\"Laundry\" type=\"Lev2\" autoJournal=\"false\" subType=\"\"/>"
                + "<item id=\"S5\" text=\"Report\" type=\"Administration\" autoJournal=\"false\" subType=\"\"/>"));
        servers.login();
        ExpandableActivity picker = Robolectric.buildActivity(ExpandableActivity.class).setup().get();
        ExpandableListAdapter groups = ((ExpandableListView) picker.findViewById(R.id.elvMyList)).getExpandableListAdapter();

        assertEquals(3, groups.getGroupCount());
        assertEquals("Beviljade Insatser", ((NamedList) groups.getGroup(0)).name);
        assertEquals(0, groups.getChildrenCount(0));
        assertEquals("Laundry", ((Service) groups.getChild(1, 0)).name);
        assertEquals("Report", ((Service) groups.getChild(2, 0)).name);
    }

    @Test
    public void audioMessageIsFetchedByFtpThenPlaysAndStops() throws Exception {
        File dir = Files.createTempDirectory("ftp").toFile();
        byte[] audio = new byte[4096];
        new Random(1).nextBytes(audio);
        Files.write(new File(dir, "msg42.3gp").toPath(), audio);
        ftp = new ProcessBuilder("/usr/bin/python3", "-m", "pyftpdlib", "-i", "127.0.0.1", "-p", "21",
                "-u", "user", "-P", "PASSWORD", "-d", dir.getPath()).redirectErrorStream(true)
                .redirectOutput(new File(dir, "ftp.log")).start();
        TestServers.waitFor("the FTP server", OtherScreensTest::ftpListening, 10000);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        servers = TestServers.start();
        servers.login();

        AudioPlayBackActivity player = Robolectric.buildActivity(AudioPlayBackActivity.class,
                new Intent().putExtra("download_filename", "msg42.3gp")).setup().get();
        Button play = (Button) player.findViewById(R.id.playButton);
        TextView time = (TextView) player.findViewById(R.id.timeText);
        TestServers.waitFor("the playback", () -> "Stoppa uppspelning".equals(play.getText().toString()), 20000);
        File[] saved = Environment.getExternalStorageDirectory().listFiles((d, n) -> n.startsWith(TestServers.USER) && n.endsWith(".3gp"));
        assertEquals(1, saved.length);
        assertArrayEquals(audio, Files.readAllBytes(saved[0].toPath()));
        TestServers.waitFor("the running time", () -> "00:01".equals(time.getText().toString()), 5000);
        play.performClick();
        assertEquals("Spela upp", play.getText().toString());
        assertEquals("00:00", time.getText().toString());

        player = Robolectric.buildActivity(AudioPlayBackActivity.class,
                new Intent().putExtra("download_filename", "missing.3gp")).setup().get();
        TestServers.waitFor("the failure", () -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000);
        assertEquals("Meddelandet kunde inte hämtas.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(1, Environment.getExternalStorageDirectory().list((d, n) -> n.endsWith(".3gp")).length);
    }

    private static boolean ftpListening() {
        try (Socket s = new Socket("127.0.0.1", 21)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Taps the checkbox row of this key. */
    private static void tap(ApplicationPrefernces screen, String key) {
        PreferenceScreen root = screen.getPreferenceScreen();
        for (int i = 0; i < root.getRootAdapter().getCount(); i++) {
            if (root.getRootAdapter().getItem(i) == screen.findPreference(key)) {
                root.onItemClick(screen.getListView(), null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}

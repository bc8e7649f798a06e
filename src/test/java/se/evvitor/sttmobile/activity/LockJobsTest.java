package se.evvitor.sttmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.evvitor.sttmobile.TestServers.text;
import static se.evvitor.sttmobile.TestServers.idle;
import static lock.Locks.row;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.ListView;

import lock.Locks;
import lock.ShadowLockDevice;
import lock.ShadowLockGatt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.w3c.dom.Element;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.TestServers;
import se.evvitor.sttmobile.WithTestServers;
import se.evvitor.sttmobile.ble.LockChainActivity;
import se.evvitor.sttmobile.visit.Visit;

/** Lock jobs (issue 11) from the screens a user starts them from, against the lock stand-in (stubs/lock) and the DM80 replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLockDevice.class, ShadowLockGatt.class})
public class LockJobsTest extends WithTestServers {
    private static final String CLASSIC = "00:02:5B:01:02:03";
    private static final String BLE = "18:E2:88:04:05:06";

    @Test
    public void findALockNearbyOnABlePhone() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // the BLE lock's consumer has no visit planned today
        servers = TestServers.start(TestServers.sampleDataWith("<visit id=\"V2\" consumer=\"1002\"", "<visit id=\"V2\" consumer=\"1003\""));
        Locks.load(Locks.SAMPLE_DATA);
        Activity home = servers.login().get();

        TestServers.pickMenuItem(home, R.id.m_notes, R.string.findLockMenu);
        FindlockAndBleActivity finder = TestServers.startedScreen(FindlockAndBleActivity.class);
        assertEquals(1, Locks.advertise());
        idle(1100);
        assertEquals(1, Locks.discover(finder));
        Locks.finishDiscovery(finder);
        idle(100);
        ListView list = (ListView) finder.findViewById(R.id.devicelist);
        assertEquals(2, list.getCount());
        assertEquals(finder.getString(R.string.status_select), finder.statusText.getText().toString());

        // a consumer with visits: the visit list
        shadowOf(list).performItemClick(row(list, CLASSIC));
        Intent visits = shadowOf(finder).getNextStartedActivity();
        assertEquals(LockVisitsActivity.class.getName(), visits.getComponent().getClassName());

        // a consumer without visits: an unplanned visit, opened through the lock chain
        shadowOf(list).performItemClick(row(list, BLE));
        Intent chain = chainResult(finder);
        Intent visit = shadowOf(finder).getNextStartedActivity();
        assertEquals(VisitActivity.class.getName(), visit.getComponent().getClassName());
        assertFalse(Locks.get(BLE).locked);
        assertEquals("STT-LOCK", TestServers.session().currentVisit.presenceVerificationMethod);
        assertTrue(finder.isFinishing());
        assertEquals("18E288040506", text(servers.awaitDm80("LockMessage", 1).get(0), "DeviceAddress"));
    }

    @Test
    public void findALockNearbyOnAClassicPhone() throws Exception {
        // the classic lock's consumer has no visit planned today
        servers = TestServers.start(TestServers.sampleDataWith("consumer=\"1001\" personnelId", "consumer=\"1003\" personnelId"));
        Locks.load(Locks.SAMPLE_DATA);
        Activity home = servers.login().get();

        TestServers.pickMenuItem(home, R.id.m_notes, R.string.findLockMenu);
        FindlockActivity finder = TestServers.startedScreen(FindlockActivity.class);
        assertEquals(1, Locks.discover(finder));
        Locks.finishDiscovery(finder);
        idle(100);
        ListView list = (ListView) finder.findViewById(R.id.devices);
        assertEquals(1, list.getCount());

        shadowOf(list).performItemClick(0);
        TestServers.waitFor("the unlock", finder::isFinishing, 20000);
        assertFalse(Locks.get(CLASSIC).locked);
        Intent visit = shadowOf(finder).getNextStartedActivity();
        assertEquals(VisitActivity.class.getName(), visit.getComponent().getClassName());
        assertEquals("1001", TestServers.session().currentVisit.consumer.serverId);
        assertEquals("00025B010203", text(servers.awaitDm80("LockMessage", 1).get(0), "DeviceAddress"));
    }

    @Test
    public void unlockAndLockDuringAVisit() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        servers = TestServers.start();
        Locks.load(Locks.SAMPLE_DATA);
        Activity home = servers.login().get();

        // classic lock with the server's key: the unlock starts the visit, the lock message tells the battery
        VisitActivity visit = openVisit(home, "1001");
        shadowOf(visit).clickMenuItem(2);
        Element message = servers.awaitDm80("LockMessage", 1).get(0);
        assertFalse(Locks.get(CLASSIC).locked);
        assertTrue(TestServers.session().currentVisit.isStarted());
        assertEquals("00025B010203", text(message, "DeviceAddress"));
        assertEquals("7800", text(message, "BatteryStatus"));
        assertEquals("0", text(message, "Event"));
        // the lock at the end of the visit
        shadowOf(visit).clickMenuItem(1);
        clickButton(visit, R.string.visit_view_serviceandlockmessage, AlertDialog.BUTTON_NEGATIVE);
        servers.awaitDm80("LockMessage", 2);
        assertTrue(Locks.get(CLASSIC).locked);

        // a BLE lock through the lock chain
        visit = openVisit(home, "1002");
        shadowOf(visit).clickMenuItem(2);
        chainResult(visit);
        assertFalse(Locks.get(BLE).locked);
        assertEquals("6000", text(servers.awaitDm80("LockMessage", 3).get(2), "BatteryStatus"));

        // the lock's clock is past the key's window: a temporary key from the server opens it
        Locks.get(CLASSIC).clockOffsetMs = 36L * 3600 * 1000;
        visit = openVisit(home, "1001");
        shadowOf(visit).clickMenuItem(2);
        servers.awaitDm80("LockMessage", 4);
        assertFalse(Locks.get(CLASSIC).locked);
        assertEquals(1, requests(servers, "TemporaryKey"));
    }

    @Test
    public void unlockABleLockFromTheAlarmScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the alarm rings
        servers = TestServers.start();
        Locks.load(Locks.SAMPLE_DATA);
        servers.login("bo", TestServers.PASSWORD);

        servers.dm80.pushAlarm("1002", "Fall alarm", false);
        Intent started = TestServers.awaitStarted(i -> i.getComponent() != null
                && AlarmActivity.class.getName().equals(i.getComponent().getClassName()), 10000);
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, started).setup().get();
        assertTrue(shadowOf(alarm).clickMenuItem(2));
        assertEquals(1, chainResult(alarm).getIntExtra(LockChainActivity.EXTRA_LOCK_OPERATION, 0));
        assertFalse(Locks.get(BLE).locked);
        Element message = servers.awaitDm80("LockMessage", 1).get(0);
        assertEquals("18E288040506", text(message, "DeviceAddress"));
        assertEquals("0", text(message, "Event"));
    }

    /** Opens the consumer's first visit from the home list. */
    private static VisitActivity openVisit(Activity home, String consumer) {
        ListView list = ((HomeActivity) home).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Visit && consumer.equals(((Visit) item).consumer.serverId)) {
                shadowOf(list).performItemClick(i);
                Intent intent = shadowOf(home).getNextStartedActivity();
                return Robolectric.buildActivity(VisitActivity.class, intent).setup().get();
            }
        }
        throw new AssertionError("no visit to " + consumer);
    }

    /** Runs the LockChainActivity the screen started against the lock and hands back its result. */
    private static Intent chainResult(Activity from) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(LockChainActivity.class.getName(), started.intent.getComponent().getClassName());
        return Locks.runChain(from, started);
    }

    /** Presses a button of the dialog on show, which must be the one with this message. */
    private static void clickButton(Activity on, int message, int button) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(on.getString(message), String.valueOf(shadowOf(dialog).getMessage()));
        dialog.getButton(button).performClick();
    }

    /** How many data requests of this type reached the server. */
    private static int requests(TestServers servers, String type) {
        int n = 0;
        for (Element request : servers.dm80.received("RequestData")) {
            n += text(request, "Type").equals(type) ? 1 : 0;
        }
        return n;
    }
}

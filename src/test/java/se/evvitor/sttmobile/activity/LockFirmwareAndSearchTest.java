package se.evvitor.sttmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.evvitor.sttmobile.TestServers.text;
import static se.evvitor.sttmobile.TestServers.idle;
import static lock.Locks.row;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import java.io.File;

import lock.LockDevice;
import lock.Locks;
import lock.ShadowLockDevice;
import lock.ShadowLockGatt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.w3c.dom.Element;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.TestServers;
import se.evvitor.sttmobile.WithTestServers;
import se.evvitor.sttmobile.ble.FirmwareUpgradeActivity;
import se.evvitor.sttmobile.ble.LockChainActivity;
import se.evvitor.sttmobile.visit.Visit;
import se.jalrizo.mobile.commonlock.FirmwareVersion;

import unnamed.LockFirmwareStorage;

/** Closing a lock from the find list, upgrading firmware and searching for a lock, from the screens a user starts them from, against the lock stand-in (stubs/lock) and the DM80 replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLockDevice.class, ShadowLockGatt.class})
public class LockFirmwareAndSearchTest extends WithTestServers {
    private static final String CLASSIC = "00:02:5B:01:02:03";
    private static final String MED = "18:E2:88:04:05:06";

    @Test
    public void closeAMedLockFromTheFindList() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // the BLE lock is a med lock (server type 8), left open
        File data = TestServers.sampleDataWith("serial=\"SN000002\" type=\"5\"", "serial=\"SN000002\" type=\"8\"");
        servers = TestServers.start(data);
        Locks.load(data);
        LockDevice med = Locks.get(MED);
        med.locked = false;
        Activity home = servers.login().get();

        TestServers.pickMenuItem(home, R.id.m_notes, R.string.findLockMenu);
        FindlockAndBleActivity finder = TestServers.startedScreen(FindlockAndBleActivity.class);
        Locks.advertise();
        idle(1100);
        ListView list = (ListView) finder.findViewById(R.id.devicelist);
        int row = row(list, MED);
        View close = list.getAdapter().getView(row, null, list).findViewById(R.id.close_med_lock_btn);
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();

        ShadowActivity.IntentForResult started = shadowOf(finder).getNextStartedActivityForResult();
        assertEquals(2, started.intent.getIntExtra(LockChainActivity.EXTRA_LOCK_OPERATION, 0));
        Locks.runChain(finder, started);
        assertTrue(med.locked);
        // a med lock leaves the find list open and opens no visit
        assertFalse(finder.isFinishing());
        for (Intent i; (i = shadowOf(finder).getNextStartedActivity()) != null; ) {
            assertFalse(VisitActivity.class.getName().equals(i.getComponent().getClassName()));
        }
        Element message = servers.awaitDm80("LockMessage", 1).get(0);
        assertEquals("18E288040506", text(message, "DeviceAddress"));
    }

    @Test
    public void upgradeAClassicLockToTheRecommendedFirmware() throws Exception {
        // the server recommends a newer NEC image for the front door and holds the image and its signature
        File data = Locks.dataWithNewFirmware("recommended=\"H1_S2_BC1.3.5_NEC2.5.0\"", "recommended=\"H1_S2_BC1.3.5_NEC2.6.0\"",
                "00025B010203");
        servers = TestServers.start(data);
        Locks.load(data);
        LockDevice front = Locks.get(CLASSIC);
        Activity home = servers.login().get();
        // after the login the app fetches the recommended image and the lock's signature
        FirmwareVersion version = FirmwareVersion.parse("H1_S2_NEC2.6.0");
        TestServers.waitFor("the firmware and signature", () -> new LockFirmwareStorage().hasDownloadedFirmware(version)
                && new LockFirmwareStorage().hasSignature("00025B010203", version), 10000);

        // the visit's menu offers the upgrade (8); the lock takes the image and the server gets the report
        VisitActivity visit = openVisit(home, "1001");
        Menu menu = new RoboMenu(visit);
        visit.onPrepareOptionsMenu(menu);
        assertTrue(visit.onOptionsItemSelected(menu.findItem(8)));
        Element report = servers.awaitDm80("FirmwareUpgradeReport", 1).get(0);
        assertEquals("SUCCESS", text(report, "Result"));
        assertEquals("H1_S2_NEC2.6.0", text(report, "Version"));
        assertEquals("00025B010203", text(report, "DeviceAddress"));
        assertEquals("H1_S2_BC1.3.5_NEC2.6.0", front.firmware);
    }

    @Test
    public void searchForALockAndUnlockAnUnplannedVisit() throws Exception {
        servers = TestServers.start();
        Locks.load(Locks.SAMPLE_DATA);
        servers.login().get();
        LockDevice front = Locks.get(CLASSIC);

        // the lock search, when started: the lock nearby lists its consumer's visits and an unplanned one
        LockSearchActivity search = Robolectric.buildActivity(LockSearchActivity.class).setup().get();
        TestServers.waitFor("the scan", () -> BluetoothAdapter.getDefaultAdapter().isDiscovering(), 5000);
        Locks.discover(search);
        Locks.finishDiscovery(search);
        ListView list = search.getListView();
        TestServers.waitFor("the visits", () -> list.getAdapter() != null && list.getCount() > 0, 10000);
        int unplanned = -1;
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            unplanned = item instanceof Visit && "@@Unplanned".equals(((Visit) item).description) ? i : unplanned;
        }
        assertEquals("1001", ((Visit) list.getItemAtPosition(unplanned)).consumer.serverId);

        // the unplanned row: the door opens and the new visit starts
        View row = list.getAdapter().getView(unplanned, null, list);
        list.getOnItemClickListener().onItemClick(list, row, unplanned, unplanned);
        TestServers.waitFor("the door unlocked", () -> !front.locked && search.isFinishing(), 20000);
        assertEquals(VisitActivity.class.getName(), shadowOf(search).getNextStartedActivity().getComponent().getClassName());
        assertEquals("STT-LOCK", TestServers.session().currentVisit.presenceVerificationMethod);
    }

    @Test
    public void upgradeABleLockInTheFirmwareScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        File data = Locks.dataWithNewFirmware("installationType=\"0\" psk=\"MTExMTExMTExMTExMTExMQ==\" installed=\"\" recommended=\"\"",
                "installationType=\"0\" psk=\"MTExMTExMTExMTExMTExMQ==\" installed=\"H1_S2_NEC1.0.0\" recommended=\"H1_S2_NEC2.6.0\"",
                "18E288040506");
        servers = TestServers.start(data);
        Locks.load(data);
        Activity home = servers.login().get();
        FirmwareVersion version = FirmwareVersion.parse("H1_S2_NEC2.6.0");
        TestServers.waitFor("the firmware", () -> new LockFirmwareStorage().hasDownloadedFirmware(version), 10000);

        // the visit's menu offers the upgrade (8), run in the firmware screen against the lock
        VisitActivity visit = openVisit(home, "1002");
        Menu menu = new RoboMenu(visit);
        visit.onPrepareOptionsMenu(menu);
        assertTrue(visit.onOptionsItemSelected(menu.findItem(8)));
        ShadowActivity.IntentForResult started = shadowOf(visit).getNextStartedActivityForResult();
        FirmwareUpgradeActivity upgrade = Robolectric.buildActivity(FirmwareUpgradeActivity.class, started.intent).setup().get();
        TestServers.waitFor("the upgrade", () -> Locks.advertise() > 0 && upgrade.isFinishing(), 30000);
        shadowOf(visit).receiveResult(started.intent, shadowOf(upgrade).getResultCode(), shadowOf(upgrade).getResultIntent());
        Element report = servers.awaitDm80("FirmwareUpgradeReport", 1).get(0);
        assertEquals("SUCCESS", text(report, "Result"));
        assertEquals("18E288040506", text(report, "DeviceAddress"));
        assertEquals("H1_S2_NEC2.6.0", Locks.get(MED).firmware);
    }

    /** Opens the consumer's first visit from the home list. */
    private static VisitActivity openVisit(Activity home, String consumer) {
        ListView list = ((HomeActivity) home).getListView();
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof Visit && consumer.equals(((Visit) item).consumer.serverId)) {
                shadowOf(list).performItemClick(i);
                return Robolectric.buildActivity(VisitActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            }
        }
        throw new AssertionError("no visit to " + consumer);
    }
}

package se.evvitor.sttmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.evvitor.sttmobile.TestServers.text;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;

import lock.LockDevice;
import lock.Locks;
import lock.ShadowLockDevice;
import lock.ShadowLockGatt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.w3c.dom.Element;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.TestServers;
import se.evvitor.sttmobile.WithTestServers;
import se.jalrizo.mobile.commonlock.FirmwareVersion;

import unnamed.LockFirmwareStorage;

/** The bulk upgrade screen, the lock selection and a lock out of reach, against the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLockDevice.class, ShadowLockGatt.class})
public class LockUpgradeAndSelectionTest extends WithTestServers {
    private static final String CLASSIC = "00:02:5B:01:02:03";

    @Test
    public void theUpgradeScreenListsTheLocksFoundAndUpgradesOne() throws Exception {
        // the server recommends a newer NEC image for the front door and holds the image and its signature
        File data = Locks.dataWithNewFirmware("recommended=\"H1_S2_BC1.3.5_NEC2.5.0\"", "recommended=\"H1_S2_BC1.3.5_NEC2.6.0\"",
                "00025B010203");
        servers = TestServers.start(data);
        Locks.load(data);
        servers.login().get();
        FirmwareVersion version = FirmwareVersion.parse("H1_S2_NEC2.6.0");
        TestServers.waitFor("the firmware and signature", () -> new LockFirmwareStorage().hasDownloadedFirmware(version)
                && new LockFirmwareStorage().hasSignature("00025B010203", version), 10000);
        // the technician's serial list on the memory card
        File card = Environment.getExternalStorageDirectory();
        Files.write(new File(card, "serialBtnumber.txt").toPath(), "SN000001;00025B010203\n".getBytes());

        // started with a search: the lock nearby is listed with its serial
        UppgradeActivity screen = Robolectric.buildActivity(UppgradeActivity.class, new Intent().putExtra("start_search", true)).setup().get();
        TestServers.waitFor("the scan", () -> BluetoothAdapter.getDefaultAdapter().isDiscovering(), 5000);
        Locks.discover(screen);
        Locks.finishDiscovery(screen);
        ListView list = (ListView) screen.findViewById(R.id.foundLocks);
        TestServers.waitFor("the list", () -> list.getCount() == 1, 5000);
        assertEquals("[" + CLASSIC + " (SN000001)]", TestServers.rows(list).toString());

        // a tap on the row upgrades the lock; the server gets the report and the card's log the version
        list.getAdapter().getView(0, null, list).performClick();
        Element report = servers.awaitDm80("FirmwareUpgradeReport", 1).get(0);
        assertEquals("SUCCESS", text(report, "Result"));
        assertEquals("00025B010203", text(report, "DeviceAddress"));
        assertEquals("H1_S2_BC1.3.5_NEC2.6.0", Locks.get(CLASSIC).firmware);
        assertEquals(CLASSIC + ";H1_S2_NEC2.6.0\n", new String(Files.readAllBytes(new File(card, "UppgradedFile.txt").toPath())));
    }

    @Test
    public void theLockSelectionListsTheTeamsAndStartsTheSessionForAnId() throws Exception {
        servers = TestServers.start();
        servers.login().get();
        LockSelectionActivity teams = Robolectric.buildActivity(LockSelectionActivity.class).setup().get();
        assertEquals("[Team North, Team South]", TestServers.rows(teams.getListView()).toString());

        // with an id it asks the server for that team's data and returns OK once it has it
        Intent byId = new Intent().putExtra("LockId", "T2");
        LockSelectionActivity selection = Robolectric.buildActivity(LockSelectionActivity.class, byId).setup().get();
        TestServers.waitFor("the session", selection::isFinishing, 20000);
        assertEquals(Activity.RESULT_OK, shadowOf(selection).getResultCode());
        assertTrue(servers.dm80.received("RequestData").stream()
                .anyMatch(r -> r.getTextContent().startsWith("PersonInfoTeamIDT2,")));
    }

    @Test
    public void aLockOutOfReachShowsTheFailureDialogAfterTheRetries() throws Exception {
        servers = TestServers.start();
        Locks.load(Locks.SAMPLE_DATA);
        LockDevice front = Locks.get(CLASSIC);
        front.inRange = false;
        HomeActivity home = (HomeActivity) servers.login().get();
        Intent opened = TestServers.clickRow(home.getListView(), "Bertil Berg");
        VisitActivity visit = Robolectric.buildActivity(VisitActivity.class, opened).setup().get();

        // the unlock retries the connection for half the 45 s timeout, then the failure dialog (21) shows
        long start = System.currentTimeMillis();
        shadowOf(visit).clickMenuItem(2);
        TestServers.waitFor("the failure dialog", () -> shadowOf(visit).getDialogById(21) != null
                && shadowOf(visit).getDialogById(21).isShowing(), 35000);
        assertTrue(System.currentTimeMillis() - start >= 20000);
        assertTrue(front.locked);
        assertFalse(TestServers.session().currentVisit.isStarted());
        // the server learns of the failed unlock (event 0, result 1)
        Element message = servers.awaitDm80("LockMessage", 1).get(0);
        assertEquals("00025B010203", text(message, "DeviceAddress"));
        assertEquals("0", text(message, "Event"));
        assertEquals("1", text(message, "Result"));
    }
}

package se.evvitor.sttmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.evvitor.sttmobile.TestServers.text;
import static se.evvitor.sttmobile.TestServers.idle;
import static se.evvitor.sttmobile.TestServers.press;

import android.app.Activity;
import android.app.SearchManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.app.AlertDialog;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.w3c.dom.Element;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.TestServers;
import se.evvitor.sttmobile.WithTestServers;
import se.evvitor.sttmobile.data.ServiceConsumer;

import unnamed.LockHomeConsumerListAdapter;

/** Lock jobs of the alarm screen, the consumer card, the Lock-mode home and the lock admin screen, from the screens a user starts them from, against the lock stand-in (stubs/lock) and the DM80 replacement. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLockDevice.class, ShadowLockGatt.class})
public class LockModeAndAdminTest extends WithTestServers {
    private static final String CLASSIC = "00:02:5B:01:02:03";
    /** A second classic lock of Bertil Berg, of the newer address series. */
    private static final String SECOND = "18:E2:88:0A:0B:0C";
    private static final String SECOND_LOCK = "<lock address=\"18E2880A0B0C\" consumer=\"1001\" name=\"Back door\" serial=\"SN000003\" "
            + "type=\"1\" installationType=\"0\" psk=\"MjIyMjIyMjIyMjIyMjIyMg==\" installed=\"\" recommended=\"\" battStatus=\"OK\" "
            + "battLowLevel=\"20\" holdTime=\"5\" description=\"Back door\"/></dm80data>";

    @Test
    public void lockAndUnlockFromAnAlarmAndFromTheConsumerCard() throws Exception {
        File data = TestServers.sampleDataWith("</dm80data>", SECOND_LOCK);
        servers = TestServers.start(data);
        Locks.load(data);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo()); // the alarm rings
        ActivityController<? extends Activity> home = servers.login("bo", TestServers.PASSWORD);
        LockDevice back = Locks.get(SECOND);
        Locks.get(CLASSIC).inRange = false; // only the back door is nearby; a scan reports every known door it finds

        // the alarm screen's menu: unlock (2), then lock (1); with two doors it scans for the one nearby
        servers.dm80.pushAlarm("1001", "Fall alarm", false);
        Intent started = TestServers.awaitStarted(i -> i.getComponent() != null
                && AlarmActivity.class.getName().equals(i.getComponent().getClassName()), 10000);
        AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, started).setup().get();
        assertTrue(shadowOf(alarm).clickMenuItem(2));
        discover(alarm);
        TestServers.waitFor("the door unlocked", () -> !back.locked, 20000);
        TestServers.waitFor("the unlock event", () -> backDoorEvents("0") >= 1, 20000); // its operation has ended
        assertTrue(shadowOf(alarm).clickMenuItem(1));
        discover(alarm);
        TestServers.waitFor("the door locked", () -> back.locked, 20000);
        TestServers.waitFor("the lock event", () -> backDoorEvents("1") >= 1, 20000);
        // a door of the older address series, alone in range, is found as well
        LockDevice front = Locks.get(CLASSIC);
        front.inRange = true;
        back.inRange = false;
        assertTrue(shadowOf(alarm).clickMenuItem(2));
        discover(alarm);
        TestServers.waitFor("the front door unlocked", () -> !front.locked, 20000);
        TestServers.waitFor("its unlock event", () -> servers.dm80.received("LockMessage").stream()
                .anyMatch(e -> text(e, "Event").equals("0") && text(e, "DeviceAddress").equals("00025B010203")), 20000);
        back.inRange = true;
        front.inRange = false;

        // the consumer card from the search, with two doors: "unlock all" and "lock" scan for them
        Cursor hits = alarm.getContentResolver().query(
                Uri.parse("content://se.evvitor.sttmobile.PersonInfoContentProvider/search_suggest_query"), null, " ?", new String[] {"Berg"}, null);
        assertTrue(hits.moveToFirst());
        home.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("content://se.evvitor.sttmobile.PersonInfoContentProvider/rowid/"
                + hits.getString(hits.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)))));
        AlarmLockActivity card = TestServers.startedScreen(AlarmLockActivity.class);
        assertTrue(shadowOf(card).clickMenuItem(Menu.FIRST + 1));
        discover(card);
        TestServers.waitFor("the back door unlocked", () -> !back.locked, 20000);
        TestServers.waitFor("the unlock event", () -> backDoorEvents("0") >= 2, 20000);
        assertTrue(shadowOf(card).clickMenuItem(Menu.FIRST));
        discover(card);
        TestServers.waitFor("the back door locked", () -> back.locked, 20000);
    }

    @Test
    public void theLockModeHomeListsConsumersAndOpensAndClosesTheirDoor() throws Exception {
        LockHomeActivity home = lockHome();
        LockDevice front = Locks.get(CLASSIC);
        assertEquals("[Berg, Dahl]", lastNames(LockHomeActivity.getConsumers(home)));

        // no consumer chosen: the action button searches (LockOperationActivity) and unlocks the lock picked there
        press(home.actionButton);
        ShadowActivity.IntentForResult search = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LockOperationActivity.class.getName(), search.intent.getComponent().getClassName());
        LockOperationActivity operation = Robolectric.buildActivity(LockOperationActivity.class, search.intent).setup().get();
        Locks.discover(operation);
        Locks.finishDiscovery(operation);
        idle(100);
        ListView found = operation.getListView();
        assertEquals("[Bertil Berg, Cancel]", TestServers.rows(found).toString());
        shadowOf(found).performItemClick(0);
        assertTrue(operation.isFinishing());
        shadowOf(home).receiveResult(search.intent, shadowOf(operation).getResultCode(), shadowOf(operation).getResultIntent());
        TestServers.waitFor("the door unlocked", () -> !front.locked, 20000);

        // the consumer chosen in the list: lock and unlock its main door; the last-used log lists it
        choose(home, "1001");
        press(home.mainLockButton);
        TestServers.waitFor("the door locked", () -> front.locked, 20000);
        press(home.actionButton);
        TestServers.waitFor("the door unlocked", () -> !front.locked, 20000);
        TestServers.waitFor("the last-used log", () -> LockHomeActivity.getLogEntries(home).size() > 0, 5000);
        assertEquals("1001", ((LoggConsumer) LockHomeActivity.getLogEntries(home).get(0)).consumer.serverId);

        // Close: back to the search, whose action button searches again
        press(home.personInfoButton);
        press(home.actionButton);
        assertEquals(LockOperationActivity.class.getName(), shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void administerAnInstalledLock() throws Exception {
        LockHomeActivity home = lockHome();
        LockDevice front = Locks.get(CLASSIC);
        choose(home, "1001");
        // the person details button: the consumer's locks (and a new main door) to administer
        press(home.personDetailsButton);
        ListView users = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.users_list);
        shadowOf(users).performItemClick(0);
        ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
        LockAdminVisitActivity admin = Robolectric.buildActivity(LockAdminVisitActivity.class, started.intent).setup().get();
        assertEquals("SN000001", text(admin, R.id.lock_serial));
        assertEquals("2.5.0", text(admin, R.id.lock_version));
        // the advanced tab asks to read the lock's configuration, then shows its hold time in seconds
        admin.getTabHost().setCurrentTab(1);
        confirm();
        TestServers.waitFor("the hold time", () -> "5".equals(text(admin, R.id.lock_threshold)), 20000);

        // the advanced tab's buttons: unlock, then lock, each confirmed
        press(admin.findViewById(R.id.lock_mode_three_button));
        confirm();
        TestServers.waitFor("the door unlocked", () -> !front.locked, 20000);
        press(admin.findViewById(R.id.lock_mode_one_button));
        confirm();
        TestServers.waitFor("the door locked", () -> front.locked, 20000);

        // the status tab's report: a lock event (2) to the server
        admin.getTabHost().setCurrentTab(0);
        press(admin.findViewById(R.id.lock_request_button));
        confirm();
        TestServers.waitFor("the lock event", () -> servers.dm80.received("LockMessage").stream()
                .anyMatch(e -> text(e, "Event").equals("2") && text(e, "DeviceAddress").equals("00025B010203")), 20000);

        // uninstall: the server frees the lock, the screen returns to the home with the removal
        press(admin.findViewById(R.id.lock_config_button));
        confirm();
        Element register = servers.awaitDm80("RegisterLock", 1).get(0);
        assertEquals("", text(register, "PersonGuid"));
        assertEquals("1001", text(register, "PrevPersonGUID"));
        assertTrue(admin.isFinishing());
        assertTrue(shadowOf(admin).getResultIntent().getBooleanExtra("lockremoval", false));
    }

    @Test
    public void bluetoothOffAndAWrongKeyShowTheirDialogs() throws Exception {
        LockHomeActivity home = lockHome();
        choose(home, "1001");

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        press(home.actionButton);
        assertEquals("[2]", shown(home));
        shadowOf(home).getDialogById(2).dismiss();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        // the lock holds another key than the server hands out
        Locks.load(TestServers.sampleDataWith("psk=\"MDAwMDAwMDAwMDAwMDAwMA==\"", "psk=\"OTk5OTk5OTk5OTk5OTk5OQ==\""));
        press(home.actionButton);
        TestServers.waitFor("the lock failure dialog", () -> shown(home).equals("[158]"), 20000);
        assertTrue(Locks.get(CLASSIC).locked);
    }

    /** The ids of the screen's managed dialogs on show. */
    private static String shown(Activity a) {
        java.util.List<Integer> ids = new java.util.ArrayList<>();
        for (int id = 0; id < 200; id++) {
            android.app.Dialog d = shadowOf(a).getDialogById(id);
            if (d != null && d.isShowing()) {
                ids.add(id);
            }
        }
        return ids.toString();
    }

    /** Logs in anna in Lock mode, with the locks in range; returns the lock home. */
    private LockHomeActivity lockHome() throws Exception {
        servers = TestServers.start(TestServers.sampleDataWith("teams=\"T1,T2\"/>", "teams=\"T1,T2\" application=\"Lock\"/>"));
        Locks.load(Locks.SAMPLE_DATA);
        LockHomeActivity home = (LockHomeActivity) servers.login().get();
        TestServers.waitFor("the consumers", () -> LockHomeActivity.getConsumers(home) != null, 10000);
        return home;
    }

    /** Taps the consumer's row in the lock home's consumer list. */
    private static void choose(LockHomeActivity home, String serverId) {
        ListView list = listOf(home.getWindow().getDecorView(), LockHomeConsumerListAdapter.class);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ServiceConsumer && serverId.equals(((ServiceConsumer) item).serverId)) {
                list.getAdapter().getView(i, null, list).performClick();
                return;
            }
        }
        throw new AssertionError("no row for " + serverId);
    }

    private static ListView listOf(View v, Class<?> adapter) {
        if (v instanceof ListView && adapter.isInstance(((ListView) v).getAdapter())) {
            return (ListView) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView found = listOf(((ViewGroup) v).getChildAt(i), adapter);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static String lastNames(java.util.Vector<?> consumers) {
        StringBuilder sb = new StringBuilder("[");
        for (Object c : consumers) {
            sb.append(sb.length() > 1 ? ", " : "").append(((ServiceConsumer) c).lastName);
        }
        return sb.append("]").toString();
    }

    /** Presses the positive button of the dialog on show. */
    private static void confirm() {
        idle(10);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(10);
    }

    /** The locks in range show up in the scan the screen started, which then ends. */
    private static void discover(Activity on) {
        TestServers.waitFor("the scan", () -> BluetoothAdapter.getDefaultAdapter().isDiscovering(), 5000);
        Locks.discover(on);
        Locks.finishDiscovery(on);
        idle(100);
    }

    /**
     * The back door's lock events (0 unlock, 1 lock) that reached the server: the app sends each once
     * its operation has released the shared lock socket, so the next operation may start.
     */
    private long backDoorEvents(String event) {
        return servers.dm80.received("LockMessage").stream()
                .filter(e -> text(e, "Event").equals(event) && text(e, "DeviceAddress").equals("18E2880A0B0C")).count();
    }
}

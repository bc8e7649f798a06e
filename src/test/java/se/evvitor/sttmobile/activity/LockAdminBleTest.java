package se.evvitor.sttmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.evvitor.sttmobile.TestServers.press;
import static se.evvitor.sttmobile.TestServers.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.util.List;

import lock.LockDevice;
import lock.Locks;
import lock.ShadowLockDevice;
import lock.ShadowLockGatt;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.w3c.dom.Element;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.TestServers;
import se.evvitor.sttmobile.WithTestServers;
import se.evvitor.sttmobile.ble.ConfigurationActivity;
import se.evvitor.sttmobile.ble.LockChainActivity;
import se.evvitor.sttmobile.data.ServiceConsumer;

/**
 * The lock admin screen with a BLE lock (from the Lock-mode home's person details) reads and
 * writes a BLE lock's configuration, registers the lock at the server and sets up its chain, against
 * the lock stand-in and the DM80 replacement. Getting a new key is not reachable: GetNewKeyClickListener
 * sits on lock_icon_left, which the screen never makes visible.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowLockDevice.class, ShadowLockGatt.class})
public class LockAdminBleTest extends WithTestServers {
    private static final String BLE = "18:E2:88:04:05:06";
    private LockHomeActivity home;
    private LockAdminVisitActivity admin;

    @After
    public void leaveAdminScreen() {
        if (admin != null && !admin.isFinishing()) {
            admin.onBackPressed(); // the user leaves the screen (its lock is kept in a static until then)
        }
    }

    @Test
    public void readAndWriteTheConfigurationRegisterTheLockAndSetUpItsChain() throws Exception {
        LockAdminVisitActivity admin = admin("1002", "BLE lock");
        LockDevice lock = Locks.get(BLE);

        // the configuration tab asks to read the lock's configuration, then shows it
        admin.getTabHost().setCurrentTab(1);
        confirm();
        configuration(admin);
        assertEquals("5", text(admin, R.id.lock_threshold));
        assertEquals("SN000002", text(admin, R.id.lock_serial));

        // a remote (chain) lock with a description, saved (mode button two, dialog 21's retry): the lock keeps it,
        // the server registers it
        admin.findViewById(R.id.lock_remote).performClick();
        ((EditText) admin.findViewById(R.id.texts_sdt_money)).setText("Back door");
        press(admin.findViewById(R.id.lock_mode_two_button));
        confirm();
        configuration(admin);
        assertEquals(4, lock.param(8));
        Element register = servers.awaitDm80("RegisterLock", 1).get(0);
        assertEquals("1002", text(register, "PersonGuid"));
        assertEquals("18E288040506", text(register, "DeviceAddress"));
        assertEquals("Back door", text(register, "Description"));
        registered(admin);

        // the chain button of a remote lock: the chain setup runs against the lock and reports to the server
        admin.findViewById(R.id.texts_predicted_distribution).performClick();
        confirm();
        Intent started = TestServers.awaitStarted(i -> LockChainActivity.class.getName().equals(i.getComponent().getClassName()), 5000);
        assertEquals(3, started.getIntExtra(LockChainActivity.EXTRA_LOCK_OPERATION, 0));
        finish(admin, started, LockChainActivity.class);
        assertTrue(shadowOf(admin).getDialogById(20).isShowing());
        TestServers.waitFor("the chain's lock message", () -> servers.dm80.received("LockMessage").stream()
                .anyMatch(m -> text(m, "DeviceAddress").equals("18E288040506") && text(m, "BatteryStatus").equals("6000")), 10000);
    }

    @Test
    public void theAdminVisitUnlocksAndLocksTheLock() throws Exception {
        LockAdminVisitActivity admin = admin("1002", "BLE lock");
        LockDevice lock = Locks.get(BLE);
        // the configuration tab's buttons, once the lock's configuration is read
        admin.getTabHost().setCurrentTab(1);
        confirm();
        configuration(admin);
        int[][] steps = {{R.id.lock_mode_three_button, 21, 0}, {R.id.lock_mode_one_button, 22, 1}};
        for (int[] step : steps) {
            press(admin.findViewById(step[0]));
            confirm();
            Intent started = TestServers.awaitStarted(i -> LockChainActivity.class.getName().equals(i.getComponent().getClassName()), 5000);
            assertEquals(step[1], started.getIntExtra(LockChainActivity.EXTRA_LOCK_OPERATION, 0));
            finish(admin, started, LockChainActivity.class);
            assertEquals(step[2] == 1, lock.locked);
            Element message = servers.awaitDm80("LockMessage", step[2] + 1).get(step[2]);
            assertEquals(String.valueOf(step[2]), text(message, "Event"));
            assertEquals("0", text(message, "Result"));
        }
    }

    @Test
    public void installANewLockForAConsumer() throws Exception {
        // the BLE lock nearby (the server has it at 1002) is installed at 1001
        LockAdminVisitActivity admin = install(admin("1001", "Install new lock"));
        assertEquals("SN000002", text(admin, R.id.lock_serial));
        Element register = servers.awaitDm80("RegisterLock", 1).get(0);
        assertEquals("1001", text(register, "PersonGuid"));
        assertEquals("18E288040506", text(register, "DeviceAddress"));
        registered(admin);

        // the next login's data has the lock (its server description) at this consumer
        home.findViewById(2131427550).performClick(); // remove the data: logs out
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServers.waitFor("the logout", () -> !TestServers.session().isLoggedIn() && home.isFinishing(), 10000);
        assertEquals("[Main entrance, BLE lock, Install new lock]", locksOf(lockHome(), "1001").toString());
    }

    @Test
    public void aLockTheServerDoesNotKnowIsNotRegistered() throws Exception {
        // the only lock nearby is one the server does not know
        LockAdminVisitActivity admin = admin("1001", "Install new lock");
        Locks.get(BLE).inRange = false;
        LockDevice.add(new LockDevice("18E288070809", new byte[16], 5, "SN000009", "", 5, false));
        install(admin);
        assertEquals("18E288070809", text(servers.awaitDm80("RegisterLock", 1).get(0), "DeviceAddress"));
        TestServers.waitFor("the refusal", () -> admin.getString(R.string.UNLOCK_LOCK_NO_PROBLEM_FAILURE)
                .equals(ShadowToast.getTextOfLatestToast()), 5000);
    }

    /**
     * The admin screen of an "install new lock" row searches for a lock nearby, reads the one it
     * finds, and its save (mode button two, dialog 21's retry) writes it and registers it at the server.
     */
    private static LockAdminVisitActivity install(LockAdminVisitActivity admin) {
        confirm();
        TestServers.waitFor("the lock search", () -> !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty()
                && Locks.advertise() > 0, 5000);
        configuration(admin);
        press(admin.findViewById(R.id.lock_mode_two_button));
        confirm();
        configuration(admin);
        return admin;
    }

    /** Logs in anna in Lock mode; returns the lock home. */
    private LockHomeActivity lockHome() {
        home = (LockHomeActivity) servers.login().get();
        TestServers.waitFor("the consumers", () -> LockHomeActivity.getConsumers(home) != null, 10000);
        return home;
    }

    /** The rows of the consumer's person-details dialog (its locks, and a new one). */
    private static List<String> locksOf(LockHomeActivity home, String consumer) {
        ListView list = (ListView) home.findViewById(2131427460); // the lock home's consumer list
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ServiceConsumer && consumer.equals(((ServiceConsumer) item).serverId)) {
                list.getAdapter().getView(i, null, list).performClick();
            }
        }
        press(home.personDetailsButton);
        return TestServers.rows((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.users_list));
    }

    /** Logs in in Lock mode with the BLE phone's locks in range and opens the admin screen from the consumer's lock row. */
    private LockAdminVisitActivity admin(String consumer, String row) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        File data = TestServers.sampleDataWith("teams=\"T1,T2\"/>", "teams=\"T1,T2\" application=\"Lock\"/>");
        servers = TestServers.start(data);
        Locks.load(data);
        List<String> rows = locksOf(lockHome(), consumer);
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.users_list)).performItemClick(rows.indexOf(row));
        Intent started = shadowOf(home).getNextStartedActivityForResult().intent;
        return admin = Robolectric.buildActivity(LockAdminVisitActivity.class, started).setup().get();
    }

    /** Runs the configuration screen the admin screen started against the lock in range. */
    private static void configuration(Activity admin) {
        finish(admin, TestServers.awaitStarted(i -> ConfigurationActivity.class.getName().equals(i.getComponent().getClassName()), 10000),
                ConfigurationActivity.class);
    }

    /** Runs the started BLE screen until it ends (the lock advertising), closes it and hands its result back. */
    private static void finish(Activity caller, Intent started, Class<? extends Activity> screen) {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(screen, started).setup();
        TestServers.waitFor(screen.getSimpleName(), () -> Locks.advertise() > 0 && c.get().isFinishing(), 30000);
        c.pause().stop().destroy(); // as the system does with a finished screen (it unbinds the BLE service)
        shadowOf(caller).receiveResult(started, shadowOf(c.get()).getResultCode(), shadowOf(c.get()).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen's answer to the server's acceptance of the registration: dialog 3, closed with its OK. */
    private static void registered(Activity admin) {
        TestServers.waitFor("the registration's answer", () -> shadowOf(admin).getDialogById(3) != null
                && shadowOf(admin).getDialogById(3).isShowing(), 10000);
        confirm();
    }

    /** Presses the positive button of the dialog on show. */
    private static void confirm() {
        TestServers.waitFor("the dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 1000);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }
}

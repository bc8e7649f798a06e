package lock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import se.evvitor.sttmobile.TestServers;
import se.evvitor.sttmobile.ble.BluetoothLeService;
import se.evvitor.sttmobile.ble.LockChainActivity;
import se.evvitor.sttmobile.activity.LockUserInfo;

/**
 * What a test does with the stand-in locks: load them from the server replacement's data file,
 * let them show up in classic discovery (ACTION_FOUND) and in BLE scans, and look at their state
 * through LockDevice.
 */
public final class Locks {
    public static final File SAMPLE_DATA = new File("stubs/server/sample-data.xml");

    private Locks() {
    }

    /**
     * Replaces the locks by those of the data file, switches Bluetooth on and lets the app bind its
     * BLE service (Robolectric binds nothing by itself).
     */
    public static List<LockDevice> load(File dataFile) throws Exception {
        LockDevice.clear();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Application app = RuntimeEnvironment.getApplication();
        BluetoothLeService service = Robolectric.setupService(BluetoothLeService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BluetoothLeService.class), service.onBind(null));
        return LockDevice.load(dataFile);
    }

    public static LockDevice get(String address) {
        return LockDevice.find(address);
    }

    /** The lock as the app's adapter sees it, with its radio name. */
    public static BluetoothDevice device(LockDevice lock) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(lock.address);
        shadowOf(device).setName(lock.name());
        return device;
    }

    /** Broadcasts ACTION_FOUND for each classic lock in range; returns how many. */
    public static int discover(Context context) {
        int found = 0;
        for (LockDevice lock : LockDevice.all()) {
            if (lock.inRange && !lock.ble) {
                context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, device(lock))
                        .putExtra(BluetoothDevice.EXTRA_NAME, lock.name()));
                found++;
            }
        }
        return found;
    }

    /** Ends discovery as the adapter does after its inquiry. */
    public static void finishDiscovery(Context context) {
        BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    }

    /**
     * Each BLE lock in range advertises: running LE scans (both APIs) get a result, and scans
     * started later get it too. Returns how many locks advertised.
     */
    public static int advertise() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        int found = 0;
        for (LockDevice lock : LockDevice.all()) {
            if (lock.inRange && lock.ble) {
                BluetoothDevice device = device(lock);
                byte[] record = lock.scanRecord();
                for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
                    callback.onLeScan(device, -60, record);
                }
                ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(record), -60, SystemClock.elapsedRealtimeNanos());
                scanner.addScanResult(result);
                for (ScanCallback callback : new ArrayList<>(scanner.getScanCallbacks())) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
                found++;
            }
        }
        return found;
    }

    /**
     * The sample data with `from` changed to `to` (a lock's recommended firmware), and the server holding the
     * image H1_S2_NEC2.6.0, one the stand-in accepts, with its signature for the lock at that address.
     */
    public static File dataWithNewFirmware(String from, String to, String address) throws Exception {
        byte[] image = new byte[300];
        for (int i = 0; i < image.length; i++) {
            image[i] = (byte) (i * 7 + 0xC0);
        }
        return TestServers.sampleDataWith(from, to, "</dm80data>", "<firmware version=\"H1_S2_NEC2.6.0\" checksum=\"77\">"
                + Base64.getEncoder().encodeToString(image) + "</firmware><signature address=\"" + address
                + "\" version=\"H1_S2_NEC2.6.0\">c2lnbmF0dXJl</signature></dm80data>");
    }

    /** The row of the lock with that address in a list of the consumer's locks. */
    public static int row(ListView list, String address) {
        for (int i = 0; i < list.getCount(); i++) {
            if (((LockUserInfo) list.getItemAtPosition(i)).lockInfo.address.equals(address)) {
                return i;
            }
        }
        throw new AssertionError("no row for " + address);
    }

    /** Runs the LockChainActivity a screen started against the locks in range and hands its result back to that screen. */
    public static Intent runChain(Activity from, ShadowActivity.IntentForResult started) {
        LockChainActivity chain = Robolectric.buildActivity(LockChainActivity.class, started.intent).setup().get();
        TestServers.idle(100);
        advertise();
        for (int i = 0; i < 100 && !chain.isFinishing(); i++) {
            TestServers.idle(100);
        }
        assertTrue("the lock chain ended", chain.isFinishing());
        ShadowActivity shadow = shadowOf(chain);
        shadowOf(from).receiveResult(started.intent, shadow.getResultCode(), shadow.getResultIntent());
        return shadow.getResultIntent();
    }
}

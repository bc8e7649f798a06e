/*
 * Runs a firmware upgrade of a Bluetooth LE lock from an Activity: onCreate reads the Lock and
 * device address from the launching intent, starts a FirmwareInstallTask thread, binds
 * BluetoothLeService, registers a receiver for six GATT actions and shows a preparing dialog.
 * Incoming characteristic values go through handleReceivedData, which answers a login challenge
 * with a hash of the lock key, sends the start flag once the lock acknowledges, and then streams
 * firmwareData in 20-byte writes with a progress dialog. Timeouts and the final abort are Message
 * codes on upgradeHandler. Public static accessors that take the activity as an argument let other
 * classes read and change its private fields and call its private steps.
 */
package se.evvitor.sttmobile.ble;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Message;
import android.widget.Button;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import se.evvitor.sttmobile.R;
import se.jalrizo.mobile.commonlock.FirmwareVersion;
import se.jalrizo.mobile.lock.Lock;

import unnamed.BleConstants;
import unnamed.BluetoothScanCallback;
import unnamed.FirmwareInstallTask;
import unnamed.FirmwareUpgradeReceiver;
import unnamed.FirmwareUpgradeServiceConnection;
import unnamed.LockUtils;
import unnamed.MessageLog;
import unnamed.UpgradeHandler;

@TargetApi(18)
public class FirmwareUpgradeActivity extends Activity {

	/**
	 * Message codes for upgradeHandler: toggleScan posts MSG_SCAN_TIMEOUT, connectDevice posts
	 * MSG_CONNECT_TIMEOUT, and onCreate and the default status branch post MSG_ABORT.
	 */
	private static final int MSG_SCAN_TIMEOUT = 6;
	private static final int MSG_CONNECT_TIMEOUT = 4;
	private static final int CONNECT_TIMEOUT_MS = 20000;
	private static final int STATUS_ACK = 2;
	private static final int STATE_PREPARE = 11;
	private static final int STATE_READY = 13;
	private static final int MSG_ABORT = 14;
	private static final int STATE_DONE = 15;
	private static final int STATE_ERROR = 16;
	private static final int STATE_RETRY = 17;

	/**
	 * Static, so one stage value is shared by every instance of this activity; it starts at
	 * STATE_PREPARE.
	 */
	public static int upgradeStage = STATE_PREPARE;
	public static String STATUS_EXTRA_KEY = "upgradestatus";
	private static final long SCAN_TIMEOUT_MS = 15000;

	private BluetoothAdapter bluetoothAdapter;
	private boolean scanning;
	/**
	 * Set only by sendAuthKey; its first 16 bytes prefix each hash input, so a 16-byte challenge
	 * arriving before sendAuthKey has run throws a NullPointerException.
	 */
	private byte[] lockKey;
	private String deviceAddress;
	private int firmwareLength;
	private byte[] firmwareData;
	/**
	 * Index of the next firmwareData byte to send; sendFirmwareHeader resets it to 0 and
	 * sendNextChunk advances it.
	 */
	private int chunkOffset = 0;
	/**
	 * Set through setOffset and written into the header next to firmwareLength.
	 */
	private int offset;

	private boolean started = false;
	private boolean awaitingAck = false;
	private boolean transferring = false;

	private BluetoothLeService service;
	public BluetoothDevice device;

	private BluetoothGattCharacteristic notifyCharacteristic;

	private int retryCount = 0;

	public Intent intent = null;
	private final UpgradeHandler upgradeHandler = new UpgradeHandler(this);

	@SuppressWarnings("unused")
	private Button button;
	public ProgressDialog upgradeProgressDialog, preparingDialog;
	private BluetoothGattCharacteristic writeCharacteristic;

	private final ServiceConnection serviceConnection = new FirmwareUpgradeServiceConnection(this);

	public FirmwareVersion firmwareVersion;

	private Lock lock;

	private final BroadcastReceiver receiver = new FirmwareUpgradeReceiver(this);

	private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothScanCallback(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();

		intent = getIntent();

		// sendAuthKey dereferences this lock, so the launching intent must carry a serializable
		// Lock under "Lock".
		lock = (Lock) intent.getSerializableExtra("Lock");

		// The thread starts before deviceAddress is read and before the service is bound; service
		// stays null until setService is called.
		new Thread(new FirmwareInstallTask(this)).start();

		deviceAddress = intent.getStringExtra(LockUtils.lockAddressKey);

		Intent internetServiceIntent = new Intent(this, BluetoothLeService.class);
		bindService(internetServiceIntent, serviceConnection, BIND_AUTO_CREATE);
		// Only the actions listed in buildGattFilter reach receiver.
		registerReceiver(receiver, buildGattFilter());

		Message abortMessage = upgradeHandler.obtainMessage(MSG_ABORT);
		// Overall deadline of 600000 ms (ten minutes); the default status branch replaces it with
		// a 500 ms abort.
		upgradeHandler.sendMessageDelayed(abortMessage, 600000);

		// Touching outside does not dismiss the dialog, but setCancelable is not called, so it
		// stays cancelable through Back.
		preparingDialog = new ProgressDialog(this);
		preparingDialog.setCanceledOnTouchOutside(false);
		preparingDialog.setMessage(getString(R.string.software_preparing));

		preparingDialog.show();
	}

	@Override
	protected void onDestroy() {
		// Scanning is stopped before its timeout message is removed.
		if (scanning) {
			toggleScan(false);
		}
		// Only the timeouts are dropped, so a queued re-enable of the adapter (17, 15) still runs.
		upgradeHandler.removeMessages(MSG_SCAN_TIMEOUT);
		upgradeHandler.removeMessages(MSG_CONNECT_TIMEOUT);
		upgradeHandler.removeMessages(MSG_ABORT);
		if (preparingDialog != null && preparingDialog.isShowing()) {
			preparingDialog.dismiss();
		}
		if (upgradeProgressDialog != null && upgradeProgressDialog.isShowing()) {
			upgradeProgressDialog.dismiss();
		}
		super.onDestroy();
		MessageLog.log("ondestroy called");
		unregisterReceiver(receiver);
		// service is null until setService runs, so close is skipped if the connection never came
		// up.
		if (service != null)
			service.close();

		unbindService(serviceConnection);
	}

	private static IntentFilter buildGattFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_WRITE_SUCCESS");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_DESCRIPTOR_SUCCESS");
		intentFilter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
		return intentFilter;
	}

	/**
	 * Dispatches on the characteristic UUID: the write characteristic carries the login exchange,
	 * the notify characteristic carries one status code in its first byte.
	 */
	private void handleReceivedData(String uuid, byte[] data) {
		if (BleConstants.WRITE_CHARACTERISTIC_UUID.equals(uuid)) {
			// Entering key
			if (data.length == 16) {
				byte[] input = new byte[32];
				System.arraycopy(lockKey, 0, input, 0, 16);
				System.arraycopy(data, 0, input, 16, data.length);
				byte[] encrypted = LockUtils.sha256(input);
				byte[] toSend = new byte[16];
				System.arraycopy(encrypted, 0, toSend, 0, 16);

				service.writeCharacteristic(writeCharacteristic, toSend);
			}
			// Enter key ack
			else if (data.length == 1) {
				// Sent key OK
				if (data[0] == 0) {
					awaitingAck = true;
					service.writeCharacteristic(notifyCharacteristic, new byte[] {});
				}
				// Sent key wrong
				else {
					// The calling thread sleeps one second between disconnect and close.
					service.disconnect();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					service.close();
				}
			}
		} else if (BleConstants.NOTIFY_CHARACTERISTIC_UUID.equals(uuid)) {
			// An empty notification throws ArrayIndexOutOfBoundsException here, since data[0] is
			// read unconditionally.
			switch (data[0]) {
			// Start command received, start downloading
				case 1:
					try {
						// Exceptions are swallowed so a dialog that is already gone does not stop
						// the transfer.
						preparingDialog.dismiss();
					} catch (Exception e) {
					}

					upgradeProgressDialog = new ProgressDialog(this);
					upgradeProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					upgradeProgressDialog.setTitle(getText(R.string.software_downloading_title));
					upgradeProgressDialog.setMessage(getText(R.string.software_starting));
					upgradeProgressDialog.setCancelable(false);
					upgradeProgressDialog.setCanceledOnTouchOutside(false);
					upgradeProgressDialog.setMax(100);
					upgradeProgressDialog.show();
					transferring = true;
					// WRITE_TYPE_DEFAULT asks for a write with response; only the first chunk is
					// sent here, and each following one needs a triggerSendChunk call.
					writeCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
					sendNextChunk();

					break;
				// Got ack after sending key, send start
				case 2:
					awaitingAck = false;
					started = true;
					// Same single 0x01 byte that sendStartFlag writes.
					byte[] startData = new byte[] {01};
					service.writeCharacteristic(notifyCharacteristic, startData);
				break;
			// Status codes we can ignore
				case 3:
				case 10:
				case 11:
				case 12:
				case 13:
				break;
			// Any other status ends the upgrade
				default:
					awaitingAck = false;
					try {
						preparingDialog.dismiss();
					} catch (Exception e) {
					}
					if (intent == null)
						intent = new Intent();

					// The ten-minute abort is replaced by one due in 500 ms, after the adapter is
					// switched off.
					upgradeHandler.removeMessages(MSG_ABORT);
					bluetoothAdapter.disable();

					Message abortMessage = upgradeHandler.obtainMessage(MSG_ABORT);
					upgradeHandler.sendMessageDelayed(abortMessage, 500);
				break;
			}
		}
	}

	private void sendAuthKey() {
		byte[] loginInfo = null;
		try {
			// If createLoginInfo throws, the trace is printed and loginInfo is still null when it
			// is written.
			loginInfo = LockUtils.createLoginInfo(lock);
		} catch (IOException e) {
			e.printStackTrace();
		}

		// lockKey must be set here before the lock's 16-byte challenge is handled.
		lockKey = lock.lockKeyCode;
		service.writeCharacteristic(writeCharacteristic, loginInfo);
	}

	private void sendEmptyCommand() {
		service.writeCharacteristic(notifyCharacteristic, new byte[] {});
	}

	private void sendFirmwareHeader() {
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			chunkOffset = 0;

			stream.write(0);
			// Header layout: a 0 byte, then firmwareLength and offset, each encoded by
			// LockUtils.writeValue with its own tag (0x14, 0x12).
			stream.write(LockUtils.writeValue(firmwareLength, 0x14, 0));
			stream.write(LockUtils.writeValue(offset, 0x12, 0));

			service.writeCharacteristic(notifyCharacteristic, stream.toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same hash as the challenge branch; input longer than 16 bytes makes arraycopy throw, and a
	 * shorter one leaves the last bytes of the 32-byte buffer as zeros.
	 */
	private void sendEncryptedKey(byte[] input) {
		byte[] data = new byte[32];
		System.arraycopy(lockKey, 0, data, 0, 16);
		System.arraycopy(input, 0, data, 16, input.length);
		byte[] encrypted = LockUtils.sha256(data);
		byte[] toSend = new byte[16];
		System.arraycopy(encrypted, 0, toSend, 0, 16);
		service.writeCharacteristic(writeCharacteristic, toSend);
	}

	// Sends the next chunk of at most 20 bytes and updates the progress
	private void sendNextChunk() {
		byte[] buffer;
		// Example with 45 bytes: calls send 20, 20 and 5 bytes with progress 44, 88 and 100; a
		// fourth call finds chunkOffset equal to the length and clears transferring. Requires
		// upgradeProgressDialog, which status 1 creates.
		int size = 20;
		if (firmwareData.length - chunkOffset > 20) {
			buffer = new byte[20];
		} else {
			buffer = new byte[firmwareData.length - chunkOffset];
			size = firmwareData.length - chunkOffset;
		}

		if (chunkOffset != firmwareData.length) {
			System.arraycopy(firmwareData, chunkOffset, buffer, 0, size);
			service.writeCharacteristic(writeCharacteristic, buffer);
			chunkOffset += size;

			int percentage = (chunkOffset * 100) / firmwareData.length;
			upgradeProgressDialog.setProgress(percentage);
		} else {
			transferring = false;
			upgradeProgressDialog.setProgress(100);
		}
	}

	private void sendStartFlag() {
		byte[] payload = new byte[] { 0x01 };
		service.writeCharacteristic(notifyCharacteristic, payload);
	}

	private byte[] readFirmware(InputStream inputStream, int firmwareLength) {
		byte[] data;

		try {
			int n = 0, done = 0;
			data = new byte[firmwareLength];
			// Reads until the buffer is full or the stream ends; on a short stream the tail stays
			// zero and firmwareLength still equals the requested length.
			while (done < data.length && (n = inputStream.read(data, done, data.length - done)) >= 0)
				done += n;
			inputStream.close();
			this.firmwareLength = data.length;
		} catch (Exception e) {
			return null;
		}

		return data;
	}

	/**
	 * Byte-wise CRC-16 with polynomial 0x1021 and initial value 0; an empty buffer gives 0. The
	 * masks keep each step within 16 bits.
	 */
	private static int calculateCrc(byte[] buffer) {
		int crc = 0;
		for (int i = 0; i < buffer.length; ++i) {
			crc = (((crc >> 8) | (crc << 8)) & 0xffff) ^ (buffer[i] & 0xff);
			crc = crc ^ ((crc & 0xff) >> 4);
			crc = crc ^ (((crc << 8) << 4) & 0xffff);
			crc = crc ^ ((((crc & 0xff) << 4) << 1));
		}
		return crc & 0xffff;
	}

	private void toggleScan(boolean enable) {
		if (enable) {
			// A second enable while scanning is ignored, so only one scan timeout is queued.
			if (!scanning) {
				Message scanTimeout = upgradeHandler.obtainMessage(MSG_SCAN_TIMEOUT);
				upgradeHandler.sendMessageDelayed(scanTimeout, SCAN_TIMEOUT_MS);
				
				scanning = true;

				bluetoothAdapter.startLeScan(scanCallback);
			}
		} else {
			// Disabling does not remove a queued MSG_SCAN_TIMEOUT.
			scanning = false;
			bluetoothAdapter.stopLeScan(scanCallback);
		}
	}

	private void connectDevice() {
		transferring = false;

		// The 20-second timeout is queued before connect so it also covers a connect call that
		// never reports back.
		Message timeout = upgradeHandler.obtainMessage(MSG_CONNECT_TIMEOUT);
		upgradeHandler.sendMessageDelayed(timeout, CONNECT_TIMEOUT_MS);

		service.connect(deviceAddress);
	}

	/**
	 * Static accessors below take the activity as an argument so classes outside it can reach its
	 * private fields and steps.
	 */
	public static UpgradeHandler getHandler(FirmwareUpgradeActivity activity) {
		return activity.upgradeHandler;
	}

	public static BluetoothLeService getService(FirmwareUpgradeActivity activity) {
		return activity.service;
	}

	public static BluetoothLeService setService(FirmwareUpgradeActivity activity, BluetoothLeService service) {
		activity.service = service;
		return service;
	}

	public static BluetoothAdapter getAdapter2(FirmwareUpgradeActivity activity) {
		return activity.bluetoothAdapter;
	}

	public static BluetoothAdapter.LeScanCallback getScanCallback(FirmwareUpgradeActivity activity) {
		return activity.scanCallback;
	}

	public static Lock getLock(FirmwareUpgradeActivity activity) {
		return activity.lock;
	}

	public static String getDeviceAddress(FirmwareUpgradeActivity activity) {
		return activity.deviceAddress;
	}

	public static BluetoothGattCharacteristic getWriteCharacteristic(FirmwareUpgradeActivity activity) {
		return activity.writeCharacteristic;
	}

	public static BluetoothGattCharacteristic setWriteCharacteristic(FirmwareUpgradeActivity activity, BluetoothGattCharacteristic characteristic) {
		activity.writeCharacteristic = characteristic;
		return characteristic;
	}

	public static BluetoothGattCharacteristic getNotifyCharacteristic(FirmwareUpgradeActivity activity) {
		return activity.notifyCharacteristic;
	}

	public static BluetoothGattCharacteristic setNotifyCharacteristic(FirmwareUpgradeActivity activity, BluetoothGattCharacteristic characteristic) {
		activity.notifyCharacteristic = characteristic;
		return characteristic;
	}

	public static boolean isStarted(FirmwareUpgradeActivity activity) {
		return activity.started;
	}

	/**
	 * Returns the value it was given, not the previous one.
	 */
	public static boolean resetStarted(FirmwareUpgradeActivity activity, boolean started) {
		activity.started = started;
		return started;
	}

	public static boolean isAwaitingAck(FirmwareUpgradeActivity activity) {
		return activity.awaitingAck;
	}

	public static boolean isTransferring(FirmwareUpgradeActivity activity) {
		return activity.transferring;
	}

	public static boolean resetScanning(FirmwareUpgradeActivity activity, boolean scanning) {
		activity.scanning = scanning;
		return scanning;
	}

	public static void startScan(FirmwareUpgradeActivity activity, boolean enable) {
		activity.toggleScan(enable);
	}

	public static int getRetryCount(FirmwareUpgradeActivity activity) {
		return activity.retryCount;
	}

	/**
	 * Post-increment: returns the count before it is raised.
	 */
	public static int incrementRetryCount(FirmwareUpgradeActivity activity) {
		return activity.retryCount++;
	}

	public static int resetRetryCount(FirmwareUpgradeActivity activity, int count) {
		activity.retryCount = count;
		return count;
	}

	public static byte[] getFirmwareData(FirmwareUpgradeActivity activity) {
		return activity.firmwareData;
	}

	public static byte[] setFirmwareData(FirmwareUpgradeActivity activity, byte[] data) {
		activity.firmwareData = data;
		return data;
	}

	public static int setOffset(FirmwareUpgradeActivity activity, int offset) {
		activity.offset = offset;
		return offset;
	}

	public static byte[] readFirmware(FirmwareUpgradeActivity activity, InputStream inputStream, int firmwareLength) {
		return activity.readFirmware(inputStream, firmwareLength);
	}

	/**
	 * The activity argument is unused; the CRC depends only on buffer.
	 */
	public static int calculateCrc(FirmwareUpgradeActivity activity, byte[] buffer) {
		return calculateCrc(buffer);
	}

	public static void handleReceivedData(FirmwareUpgradeActivity activity, String uuid, byte[] data) {
		activity.handleReceivedData(uuid, data);
	}

	public static void sendAuthKey(FirmwareUpgradeActivity activity) {
		activity.sendAuthKey();
	}

	public static void sendFirmwareHeader(FirmwareUpgradeActivity activity) {
		activity.sendFirmwareHeader();
	}

	/**
	 * Each call writes one chunk of at most 20 bytes; calls after the last chunk only set progress
	 * to 100 and clear transferring.
	 */
	public static void triggerSendChunk(FirmwareUpgradeActivity activity) {
		activity.sendNextChunk();
	}

	public static void connectDevice(FirmwareUpgradeActivity activity) {
		activity.connectDevice();
	}

}

/*
 * Starts Bluetooth searches for locks, each on a new minimum-priority thread, choosing the LE or
 * classic task by whether the device reports the bluetooth_le system feature. The scanner passes
 * itself to each task, whose listeners read its two address prefixes to tell locks from other
 * devices. Results reach the given SearchCallback from those background threads.
 */
package unnamed;

import android.content.Context;

import java.util.Vector;

public final class LockScanner {
	private static final String PRIMARY_OUI = "00:02:5B";
	private static final String SECONDARY_OUI = "18:E2:88";

	String deviceAddress = null;
	public String deviceName = null;
	/**
	 * Read by the scan listeners, which compare them against uppercased addresses, so these
	 * prefixes must be uppercase with colons.
	 */
	String primaryOuiPrefix = PRIMARY_OUI;
	String secondaryOuiPrefix = SECONDARY_OUI;

	public LockScanner() {
		super();
	}

	public void findNearbyDevices(Context context, SearchCallback searchCallback) {
		// The feature check is the only selector: a device with LE gets the LE scan, and every
		// other device gets the classic scan.
		if (context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
			this.findNearbyDevicesLe(context, searchCallback);
		} else {
			this.findNearbyDevicesClassic(context, searchCallback);
		}
	}

	private void findNearbyDevicesLe(Context context, SearchCallback searchCallback) {
		Thread thread = new Thread((Runnable)new LeScanTask(this, context, searchCallback));
		// 1 equals Thread.MIN_PRIORITY, the value the other starters pass by name.
		thread.setPriority(1);
		thread.start();
	}

	private void findNearbyDevicesClassic(Context context, SearchCallback searchCallback) {
		Thread thread = new Thread((Runnable)new ClassicScanTask(this, context, searchCallback));
		thread.setPriority(1);
		thread.start();
	}

	/**
	 * Like findNearbyDevices, but the tasks also use the session to resolve each lock to visits.
	 */
	public void findLocks(Context context, SearchCallback searchCallback, SessionManager pdaSession) {
		if (context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
			this.findLocksLe(context, searchCallback, pdaSession);
		} else {
			this.findLocksClassic(context, searchCallback, pdaSession);
		}
	}

	private void findLocksLe(Context context, SearchCallback searchCallback, SessionManager pdaSession) {
		Thread thread = new Thread((Runnable)new LeLockSearchTask(this, context, pdaSession, searchCallback));
		thread.setPriority(1);
		thread.start();
	}

	private void findLocksClassic(Context context, SearchCallback searchCallback, SessionManager pdaSession) {
		Thread thread = new Thread((Runnable)new ClassicLockSearchTask(this, context, pdaSession, searchCallback));
		thread.setPriority(1);
		thread.start();
	}

	public void findLocksSimple(final Context context, final SearchCallback searchCallback) {
        // Always uses the classic task, with no feature check.
        Thread th = new Thread(new ClassicLocksTask(this,context, searchCallback));
        th.setPriority(Thread.MIN_PRIORITY);
        th.start();
	}
	
	private void findLocksSimpleLe(final Context context, final SearchCallback searchCallback)
	{
        Thread th = new Thread(new ClassicLocksTask(this,context, searchCallback));
        th.setPriority(Thread.MIN_PRIORITY);
        th.start();
	}

	public String getDeviceAddress() {
		// Lowercases a set address; a null address is returned as null.
		return this.deviceAddress != null ? this.deviceAddress.toLowerCase() : this.deviceAddress;
	}

	public String getDeviceName() {
		return this.deviceName;
	}

	/**
	 * Example: "AA:BB" sizes the builder to 5 and writes A, A, B, B at positions 0 to 3, so m ends
	 * at 4 and the result is "AABB".
	 */
	private static String stripColons(String string) {
		StringBuilder stripped = new StringBuilder(string.length());
		stripped.setLength(string.length());
		int m = 0;
		for (int i = 0; i < string.length(); ++i) {
			char c = string.charAt(i);
			if (c == ':') continue;
			stripped.setCharAt(m++, c);
		}
		// drop the unused tail left by the removed colons
		stripped.setLength(m);
		return stripped.toString();
	}
	
	/**
	 * Searches for the given addresses, using LockSearchTask where LE is present and
	 * ReceiverSearchTask otherwise.
	 */
	public void findLocksInVector(Context context,SearchCallback searchCallback, Vector macs)
	{
		if (context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le"))
		{
			this.findLocksInVectorLe(context, searchCallback, macs);
		}
		else
		{
			this.findLocksInVectorClassic(context, searchCallback, macs);
		}
	}	
	
	private void findLocksInVectorLe(Context context,SearchCallback searchCallback, Vector macs)
	{
        Thread th = new Thread(new LockSearchTask(this,context,macs, searchCallback));
        th.setPriority(Thread.MIN_PRIORITY);
        th.start();
	}
	
	private void findLocksInVectorClassic(Context context,SearchCallback searchCallback, Vector macs)
	{
      Thread th = new Thread(new ReceiverSearchTask(this,context,macs, searchCallback));
      th.setPriority(Thread.MIN_PRIORITY);
      th.start();
	}
}

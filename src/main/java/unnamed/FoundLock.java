package unnamed;

import se.evvitor.sttmobile.activity.UppgradeActivity;

/**
 * One lock found by UppgradeActivity's discovery: its Bluetooth address and the serial number
 * looked up for it (null when unknown).
 */
public final class FoundLock {
	final UppgradeActivity activity;
	public String address;
	public String serial;

	public FoundLock(UppgradeActivity activity) {
		this.activity = activity;
	}

	/**
	 * The list row text: the address, followed by the serial number when one is known.
	 */
	@Override
	public final String toString() {
		return serial != null ? address + " (" + serial + ")" : address;
	}
}

/*
 * Describes one lock tied to a person: its address, key, type codes, battery data and firmware
 * version strings. reparseDeviceType splits the raw type stored in legacyDeviceType into
 * deviceType and a collapsed legacyDeviceType. isUpgradeRecommended compares the recommended and
 * installed firmware strings, using FirmwareVersion parsing in a special case. getPerson loads the
 * owning ServiceConsumer by serverID.
 */
package se.evvitor.sttmobile.data;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

import se.jalrizo.mobile.commonlock.FirmwareVersion;

import unnamed.PersonInfoStore;

public class LockInfo implements Serializable {

    private static final long serialVersionUID = -7109382449546547384L;
    /**
     * This follows the Android vibration pattern form of alternating wait and on durations in
     * milliseconds: no wait, 300 on, 100 off, 300 on.
     */
    public static final long VIBRATE_PATTERN[] = { 0, 300, 100, 300 };

    public static final int VIBRATE_TIME = 600;
    public static final int NORMAL_LOCK = 1;
    public static final int GATE_LOCK = 2;
    public static final int BLE_LOCK = 3;
    public static final int BLE_LOCK_MED = 8;
    public static final int RESULT_OK = 1;
    public static final int RESULT_INVALID_KEY = 0;
    public static final int RESULT_INVALID_SECRET = 2;

    public String address = "";
    public String key = "";
    public String deviceName = "";
    public int deviceType = -1;
    public String locationKey = "";
    public String batteryStatus = "";
    public int installationType = -1;
    public String installedVersion = "";
    public String recommendedVersion = "";

    public String owner = "";
    public int batteryLevel = -1;
    public int batteryHealth = -1;
    public int lockHoldTime = -1;
    public String serverID = "";

    public int legacyDeviceType;
    public String description = "";
    public String serialNumber = "";
    public int _id;

    public long personId;

    public int checksumVersion;    
    public Date validFrom;
    public Date validUntil;

    public LockInfo() {}

    /**
     * The deviceType argument is stored in legacyDeviceType, so deviceType stays -1 until
     * reparseDeviceType runs.
     */
    public LockInfo(String _address, String _key, int id, long person, String serverid, int deviceType, String serialNumber, int holdTime) {

        address = _address;
        key = _key;
        this._id = id;
        personId = person;
        locationKey = "";
        batteryStatus = "";
        serverID = serverid;
        legacyDeviceType = deviceType;
        this.serialNumber = serialNumber;
        lockHoldTime = holdTime;
    }

    /**
     * When installationType is set, deviceType receives the raw code and legacyDeviceType
     * collapses it: 2 becomes GATE_LOCK, 5 to 9 become BLE_LOCK, and everything else becomes
     * NORMAL_LOCK; a raw 8 gives deviceType 8 and legacyDeviceType 3. Running this twice changes
     * the result, because the second run starts from the collapsed code, so 3 would then become
     * NORMAL_LOCK. Without installationType, only deviceType changes: 3 becomes 5, 2 becomes
     * GATE_LOCK, and everything else becomes NORMAL_LOCK.
     */
    public void reparseDeviceType() {

        if (installationType != -1) {
            deviceType = legacyDeviceType;
            switch (legacyDeviceType) {
            case 0:
            case 1:
            case 3:
            case 4:
                legacyDeviceType = NORMAL_LOCK;
                break;
            case 2:
                legacyDeviceType = GATE_LOCK;
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                legacyDeviceType = BLE_LOCK;
                break;
            default:
                legacyDeviceType = NORMAL_LOCK;
                break;
            }
        } else {
            switch (legacyDeviceType) {
            case 0:
            case 1:
                deviceType = NORMAL_LOCK;
                break;
            case 2:
                deviceType = GATE_LOCK;
                break;
            case 3:
                deviceType = 5;
                break;
            default:
                deviceType = NORMAL_LOCK;
                break;
            }

        }
    }

    /**
     * Opens a new PersonInfoStore on every call and closes the cursor after turning it into a
     * consumer.
     */
    public ServiceConsumer getPerson(Context c) {
        PersonInfoStore pis = new PersonInfoStore(c);
        Cursor cursor = pis.findByServerId(serverID);
        ServiceConsumer sc = PersonInfoStore.consumerFromCursor(cursor);
        cursor.close();
        return sc;
    }
    
    /**
     * Returns false when recommendedVersion is empty; otherwise the first test is simply whether
     * the two strings differ. With BC1.0.0 installed, the loop checks each recommended version
     * except target 2: it stops at true on the first one that is not installed, and ends false if
     * every such version is present. If every recommended version is target 2, the earlier true is
     * kept. installedVersion being null makes the first test false, so contains is never reached
     * on null.
     */
    public boolean isUpgradeRecommended() {
    	
    	boolean upgradeRecommended = false;
    	
    	if (!TextUtils.isEmpty(recommendedVersion)) {
        	
        	upgradeRecommended = recommendedVersion != null && (installedVersion != null && !recommendedVersion.equals(installedVersion));

    		// With BC1.0.0 installed, only recommend an upgrade if a recommended version (other than target 2) is not installed yet.
    		if (upgradeRecommended && installedVersion.contains("BC1.0.0")) {
    			FirmwareVersion recommended[] = getRecommendedVersions();
    			Vector installed = getInstalledVersions();
    			for (int i=0; i<recommended.length; i++) {
    				if (recommended[i].getTarget() != 2) {
    					// Membership depends on how FirmwareVersion defines equality, since
    					// Vector.contains uses equals.
    					if (!installed.contains(recommended[i])) {
    						upgradeRecommended = true;
    						break;
    					} else {
    						upgradeRecommended = false;
    					}
    				}
    			}
    		}
    	}
    	
    	return upgradeRecommended;
    }

	public FirmwareVersion[] getRecommendedVersions() {
    	return FirmwareVersion.parseMultiple(recommendedVersion);
    }
	
	/**
	 * Always returns a Vector, which is empty when installedVersion is null or empty, so callers
	 * do not need a null check.
	 */
	public Vector getInstalledVersions() {
    	Vector versions = new Vector();
    	if (!TextUtils.isEmpty(installedVersion)) {
	    	FirmwareVersion[] installed = FirmwareVersion.parseMultiple(installedVersion);
			for (int i=0; i<installed.length; i++) {
				versions.addElement(installed[i]);
			}
    	}
    	return versions;
    }
}

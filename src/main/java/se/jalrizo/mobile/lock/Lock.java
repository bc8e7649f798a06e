/*
 * Models one Bluetooth lock as the app knows it: its address, key, validity window, device type,
 * firmware version strings, and transient runtime state such as battery flags and fetched
 * configuration. tbdn() packs the address, key and dates into a LockCredential, which the lock,
 * configuration, log and upgrade paths hand to commands and connections. Lock, unlock,
 * configuration and firmware-upgrade requests each start a background thread and return at once,
 * while requestLog and performUpgrade block the caller. Firmware strings are parsed lazily into
 * FirmwareVersion objects, cached in transient fields, and compared to decide whether an upgrade
 * is due.
 */
package se.jalrizo.mobile.lock;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

import se.evvitor.sttmobile.ble.data.BleConfigurationValues;
import se.evvitor.sttmobile.ble.data.GenericValues;
import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.data.LockMessage;
import se.evvitor.sttmobile.data.ServiceConsumer;
import se.jalrizo.mobile.commonlock.FirmwareVersion;

import unnamed.MessageLog;
import unnamed.Base64Codec;
import unnamed.LockTimings;
import unnamed.FirmwareBlocks;
import unnamed.LockSettings;
import unnamed.Connection;
import unnamed.ConnectionFactory;
import unnamed.ProgramVersion;
import unnamed.LockLogEntry;
import unnamed.LockCredential;
import unnamed.LockOperationTask;
import unnamed.ConfigurationFetchTask;
import unnamed.ConfigurationSaveTask;
import unnamed.RegisterLockRequest;
import unnamed.FirmwareUpgradeTask;
import unnamed.ChangeLockOwnerRequest;
import unnamed.LockInfoFetcher;
import unnamed.LockOperationCallback;
import unnamed.LockFirmwareListener;
import unnamed.ProgressListener;
import unnamed.SharedStateHolder;
import unnamed.AbstractCommand;
import unnamed.BoostPacket;
import unnamed.PeriodTable;
import unnamed.CancelOperation;
import unnamed.LockCommand;
import unnamed.ServerAuth;
import unnamed.ResetOperation;
import unnamed.UpgradeCommand;
import unnamed.FirmwareUpgradeCommand;
import unnamed.DebugLog;
import unnamed.AppIcon;
import unnamed.SessionManager;

public class Lock implements Serializable {

    public static final int LOCK_ERROR_FAILED_REGISTER = 0;
    public static final int LOCK_ERROR_FAILED_UNINSTALL = 1;
    public static final int LOCK_ERROR_FAILED_GET_KEY = 2;
    private static final long serialVersionUID = -3949992745252503079L;

	/**
	 * Default (empty) validity dates
	 */
    private static final Date placeholderFromDate = null;

    private static final Date placeholderToDate = null;

    /**
     * Shared sentinel of 16 zero bytes. hasLockKey() compares by reference, so only a lock still
     * holding this exact array counts as keyless.
     */
    public static final byte[] emptyLockKey = new byte[16];

    public Date fromDateTime = placeholderFromDate;
    public Date toDateTimeExclusive = placeholderToDate;
    public byte[] lockKeyCode = emptyLockKey;
    /**
     * Battery level and health stay -1 unless copied from a LockInfo or another Lock.
     */
    private int batteryLevel = -1;
    private int batteryHealth = -1;
    public int installationType = -1;
    public String description = "";
    public int lockHoldTime = -1;
    /**
     * Transient flags are not serialized, so a deserialized lock reads them as false until
     * applyBatteryState or the setters run again.
     */
    private transient boolean badBattery = false;
    private transient boolean lowBattery = false;

    /** Bluetooth address of this lock.
     *   The format is "AA:BB:CC:DD:EE:FF"; the colons are stripped when reported.
     */
    public String lockAddress;

    /**
     * Lock type, see setDeviceType()
     */
    private int deviceType;

    public String deviceName;

    public String locationKey;

    // Original device type taken from LockInfo.deviceType
    public int temporaryDeviceType;

    /**
     * Transient, so it is false after deserialization. The constructors set it from whether
     * lockKeyCode is non-null.
     */
    private transient boolean savedInTes;

    public String installedVersion;

    public String recommendedVersion;

    private int checksumVersion;

    /**
     * Lazily filled caches of the parsed recommendedVersion and installedVersion strings. Being
     * transient, they are null after deserialization and are rebuilt on the next getter call.
     */
    public transient FirmwareVersion[] recommendedVersions;
    public transient Vector installedVersions;

    public String serialNumber;

    public transient int batteryStatus;

    /**
     * Volatile so that cancelUpgrade() on another thread sees the command performUpgrade() is
     * running. It is null when no upgrade is in progress.
     */
    public transient volatile UpgradeCommand upgradeTask;

    public transient GenericValues bleGenericValues;
    private transient FirmwareUpgradeCommand serviceHandle;
    private transient ProgramVersion firmwareVersion;
    public transient LockTimings extendedConfiguration;
    public transient LockSettings lockConfiguration;

    public Lock(String lockAddress) {
        this.lockAddress = lockAddress;
    }

    public Lock(String lockAddress, int deviceType) {
        this.lockAddress = lockAddress;
        this.deviceType = deviceType;
    }

    /**
     * deviceType takes the legacy value as given, without the mapping in setDeviceType, while the
     * raw type goes to temporaryDeviceType.
     */
    public Lock(LockInfo info) {
        deviceName = info.deviceName;
        deviceType = info.legacyDeviceType;
        locationKey = info.locationKey;
        fromDateTime = info.validFrom;
        toDateTimeExclusive = info.validUntil;
        lockAddress = info.address;
        try {
            // An empty or null key leaves lockKeyCode as emptyLockKey. A key that fails to decode
            // is logged and also leaves that default.
            if (!TextUtils.isEmpty(info.key)) {
                lockKeyCode = Base64Codec.decode(info.key);
            }
        } catch (IOException e) {
            MessageLog.log("Lock(): Invalid lock key code");
            e.printStackTrace();
        } catch (NullPointerException e) {
            MessageLog.log("Lock(): key is null");
            e.printStackTrace();
        }
        // True whenever lockKeyCode is non-null, which includes the default emptyLockKey.
        savedInTes = lockKeyCode != null;
        installedVersion = info.installedVersion;
        recommendedVersion = info.recommendedVersion;
        checksumVersion = info.checksumVersion;
        batteryLevel = info.batteryLevel;
        batteryHealth = info.batteryHealth;
        serialNumber = info.serialNumber;
        lockHoldTime = info.lockHoldTime;
        installationType = info.installationType;
        temporaryDeviceType = info.deviceType;
    }

    /**
     * Shallow copy: the key array and Date objects are shared with the source. Transient state
     * such as battery flags, parsed versions and configuration is not copied.
     */
    public Lock(Lock lock) {
        deviceName = lock.deviceName;
        deviceType = lock.deviceType;
        locationKey = lock.locationKey;
        fromDateTime = lock.fromDateTime;
        toDateTimeExclusive = lock.toDateTimeExclusive;
        lockAddress = lock.lockAddress;
        lockKeyCode = lock.lockKeyCode;
        savedInTes = lock.lockKeyCode != null;
        installedVersion = lock.installedVersion;
        recommendedVersion = lock.recommendedVersion;
        checksumVersion = lock.checksumVersion;
        batteryLevel = lock.batteryLevel;
        batteryHealth = lock.batteryHealth;
        serialNumber = lock.serialNumber;
        lockHoldTime = lock.lockHoldTime;
        installationType = lock.installationType;
        temporaryDeviceType = lock.temporaryDeviceType;
    }

    public Date getFromDateTime() {
        return fromDateTime;
    }

    public void setFromDateTime(Date fromDateTime) {
        this.fromDateTime = fromDateTime;
    }

    public Date getToDateTimeExclusive() {
        return toDateTimeExclusive;
    }

    public void setToDateTimeExclusive(Date toDateTimeExclusive) {
        this.toDateTimeExclusive = toDateTimeExclusive;
    }

    /**
     * Checks the raw type kept in temporaryDeviceType, not the collapsed deviceType.
     */
    public boolean isMedLock() {
        return this.temporaryDeviceType == 8;
    }


    /**
     * Builds a new LockCredential on each call from the current dates, address and key. The task,
     * command and connection code receives this credential.
     */
    public LockCredential tbdn() {
        return new LockCredential(fromDateTime, toDateTimeExclusive, lockAddress, lockKeyCode);
    }

    public String locationKey() {
        return this.locationKey;
    }

    public int lastBatteryStatus() {
        return this.batteryStatus;
    }

    public void setLowBatteryStatus(boolean ready) {
        this.lowBattery = ready;
    }

    public boolean isLowBattery() {
        return lowBattery;
    }

    public void setBadBatteryStatus(boolean active) {
        this.badBattery = active;
    }

    public boolean isBadBattery() {
        return badBattery;
    }


    private int batteryCode() {

        if (getDeviceType() == 2)
            return 0;

        if (isBadBattery())
            return 2;
        if (isLowBattery())
            return 1;

        return 0;
    }

    public void setBatteryStatus(int batteryStatus) {
        this.batteryStatus = batteryStatus;
    }

    /**
     * Sends lock event for tracking purpose
     */
    public void reportBatteryEvent(int eventStatus, int remainingBusyTime, SessionManager sessionManager) {
        LockMessage lockMessage = new LockMessage();
        // batteryStatus is the value last stored by setBatteryStatus, for example from
        // applyBatteryState.
        lockMessage.batteryStatus = lastBatteryStatus();


        int batteryCode;
        // device type 2 always gets battery code 0
        if (getDeviceType() == 2)
            batteryCode = 0;

        else {
            // Bad battery outranks low: with both flags set the code is 2, with only the low flag
            // it is 1, and with neither it is 0.
            if (isBadBattery()) {
                batteryCode = 2;
            } else if (isLowBattery()) {
                batteryCode = 1;
            } else {
                batteryCode = 0;
            }
        }
        lockMessage.batteryCode = batteryCode;

        sendLockEvent(eventStatus, remainingBusyTime, lockMessage, sessionManager);
    }

    /**
     * Fills the message from values the lock reported over BLE rather than from this object's
     * stored battery flags.
     */
    public void sendLockMessage( BleConfigurationValues values, int eventStatus, int remainingBusyTime, SessionManager manager) {
        LockMessage lockMessage = new LockMessage();
        lockMessage.batteryCode = values.battery_state;
        lockMessage.batteryStatus = values.batteryVoltage_mv;

        // A zero warnings value leaves the message's warning field at its default.
        if (values.warnings!=0)
            lockMessage.warning = values.warnings;

        lockMessage.resultCode = values.status;
		lockMessage.currentDraw = values.energyUsage_uAh;
        lockMessage.temprature = values.temperature;

        sendLockEvent(eventStatus, remainingBusyTime, lockMessage, manager);

    }

    private void sendLockEvent(int eventStatus, int remainingBusyTime, LockMessage lockMessage, SessionManager sessionManager) {

        // Nothing is queued when lock messages are disabled in the session settings, and the
        // caller is not told.
        if (!sessionManager.settings.lockMessageEnabled) {
            return;
        }

        // With a null address the field is left unset. Otherwise "AA:BB:CC:DD:EE:FF" is reported
        // as "AABBCCDDEEFF".
        if (lockAddress!=null)
            lockMessage.lockAddress = lockAddress.replaceAll("[:"+"]","");
        lockMessage.lockEvent = eventStatus;
        lockMessage.lockStatus = remainingBusyTime;
        lockMessage.time = AppIcon.formatDateTimeKey(AppIcon.now());
        // Requires a logged-in user, since getUser() is dereferenced without a check.
        lockMessage.personnelId = sessionManager.getUser().personnelId;

        // The message is only appended to the session's list; this method sends nothing itself.
        sessionManager.getLockMessages().add(lockMessage);
    }

    public LockSettings lockConfiguration() {
        return this.lockConfiguration;
    }

    public void setLockConfiguration(LockSettings lockConfiguration) {
        this.lockConfiguration = lockConfiguration;
    }

    public LockTimings extendedlockConfiguration() {
        return this.extendedConfiguration;
    }

    public void setExtendedLockConfiguration(LockTimings extendedConfiguration) {
        this.extendedConfiguration = extendedConfiguration;
    }

    public ProgramVersion lockFirmwareVersion() {
        return this.firmwareVersion;
    }

    public void setLockFirmwareVersion(ProgramVersion firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public GenericValues getBleGenericValues() {
        return bleGenericValues;
    }

    public void setBleGenericValues( GenericValues values) {
        this.bleGenericValues = values;
    }


    @Override
    public String toString() {
        return deviceName;
    }


    /**
     * Only checks that an address is set; the key and dates are not examined.
     */
    public boolean hasValidTbdn() {
        return lockAddress != null;
    }


    public boolean hasLockKey() {
        return lockKeyCode != emptyLockKey;
    }

    public boolean isSavedInTes() {
        return savedInTes;
    }


    public void markAsUnsavedInTes() {
        this.savedInTes = false;
    }

    public void markAsSavedInTes() {
        this.savedInTes = true;
    }

    public void lock(String description, ServerAuth serverAuth, boolean updateTesAfterOperation, SessionManager sessionManager, LockOperationCallback callback) {

        startLockTask(new CancelOperation(), description, callback, serverAuth, updateTesAfterOperation, sessionManager);
    }

    public void unlock(String description, ServerAuth serverAuth, boolean updateTesAfterOperation, SessionManager sessionManager, LockOperationCallback callback) {
        startLockTask(new ResetOperation(), description, callback, serverAuth, updateTesAfterOperation, sessionManager);
    }


    private void startLockTask(AbstractCommand task, String description, LockOperationCallback callback, ServerAuth serverAuth, boolean updateTesAfterOperation, SessionManager sessionManager) {

        // registerIfNeeded is true only when the lock holds a real key and is marked as saved in
        // Tes. purpose is 1 when Tes should be updated after the operation, else 0.
        boolean registerIfNeeded = hasLockKey() && isSavedInTes();
        int purpose = updateTesAfterOperation ? 1 : 0;
        LockOperationTask lockTask = new LockOperationTask(this, registerIfNeeded, serverAuth, task, purpose, callback, sessionManager);
        // Runs on a new thread, so lock() and unlock() return before the operation finishes.
        new Thread(lockTask).start();
    }

    private void startTask(AbstractCommand operation, LockOperationCallback callback, boolean registerIfNeeded, ServerAuth serverAuth, int purpose, SessionManager sessionManager) {
        LockOperationTask lockTask = new LockOperationTask(this, registerIfNeeded, serverAuth, operation, purpose, callback, sessionManager);
        new Thread(lockTask).start();
    }

    /**
     * Maps the command's state onto this lock: its session id becomes batteryStatus, isReady()
     * sets the low flag and isActive() sets the bad flag.
     */
    public void applyBatteryState(AbstractCommand task) {
        setBatteryStatus(task.getSessionId());
        setLowBatteryStatus(task.isReady());
        setBadBatteryStatus(task.isActive());
    }



    /**
     * The credential is built on the calling thread before the fetch thread starts.
     */
    public void requestConfiguration(LockOperationCallback callback) {
        LockCredential credential = tbdn();
        new Thread(new ConfigurationFetchTask(this, credential, callback)).start();
    }

    /**
     * On success the open connection is returned, and the caller owns it and must reset it. On an
     * IOException it is reset here before the exception is rethrown, so the caller has nothing to
     * clean up.
     */
    public static Connection readConfiguration(LockCredential tbdn) throws IOException {
        Connection connection = SharedStateHolder.getShared().openConnection(tbdn.deviceAddress, false);
        try {
            (new BoostPacket()).process(tbdn, connection);
            return connection;
        } catch (IOException ex) {
            connection.reset();
            throw ex;
        }
    }

    public void saveConfiguration(LockOperationCallback callback) {
        LockCredential credential = tbdn();
        new Thread(new ConfigurationSaveTask(this, credential, callback)).start();
    }

    /**
     * Sends a request message through the shared client instead of starting a thread, passing the
     * callback along with it.
     */
    public void registerLockInTes(ServiceConsumer serviceConsumer, SessionManager sessionManager, LockOperationCallback callback) {
        SessionManager.getDm80Client().sendMessage(new RegisterLockRequest(this, callback, serviceConsumer, sessionManager));
    }


    /**
     * Blocks the calling thread for at least the ten seconds of adapter restart plus the transfer,
     * so it should not run on the main thread.
     */
    public void performUpgrade(ConnectionFactory connFactory, FirmwareBlocks blocks, ProgressListener listener, SessionManager sessionManager) throws IOException {
        LockCredential tbdn = tbdn();
        DebugLog.log("Upgrading lock: " + tbdn.deviceAddress);
        DebugLog.log("Performing  on " + tbdn.deviceAddress);
        Connection conn = SharedStateHolder.getShared().openConnection(tbdn.deviceAddress, true);
        ServerAuth auth = sessionManager.createUserSession();
        LockCommand lcmd = new LockCommand(tbdn, auth, null, false);
        // Published before the transfer starts so that cancelUpgrade() can reach it while
        // process() runs below.
        upgradeTask = new UpgradeCommand(blocks, lcmd);
        upgradeTask.listener = listener;
        try {
            // restart the Bluetooth adapter before connecting
            BluetoothAdapter ba = BluetoothAdapter.getDefaultAdapter();
            ba.disable();
            // Each adapter toggle is followed by a five-second pause so the adapter can change
            // state before the next step.
            Thread.sleep(5000L);
            ba.enable();
            Thread.sleep(5000L);

            // The Bluetooth socket is shared by all connections, so the first one is reset before
            // the second opens; resetting it afterwards would close the new socket.
            conn.reset();
            // Both timeouts are 60000 ms. The lock command runs first on the fresh connection, and
            // the firmware transfer follows on the same connection.
            conn = connFactory.openConnectionWithTimeouts(tbdn.deviceAddress, 60000, 60000, true);
            lcmd.process(tbdn, conn);
            upgradeTask.process(tbdn, conn);
        } catch (InterruptedException e) {
            // ignore
        } finally {
            // Cleared on every exit, including failures, so cancelUpgrade() does nothing once the
            // upgrade ends. An IOException from process() still propagates, but an interrupt
            // during the pauses ends the method without an exception.
            upgradeTask = null;
            conn.reset();
        }
    }


    public void cancelUpgrade() {
        // Reads the volatile field once into a local, so performUpgrade's finally block setting it
        // to null cannot slip in between the check and cancel().
        UpgradeCommand task = upgradeTask;
        if (task != null)
            task.cancel();
    }

    public boolean isUpgradeRecommended() {
        // Any mismatch of two non-empty strings recommends an upgrade. Example: installed
        // "H12_S2_BC1.0.0_NEC2.5.0" and recommended "H12_S2_BC1.3.5_NEC2.5.0" differ, and
        // installed contains BC1.0.0. The BC entry is skipped, and NEC2.5.0 is found installed
        // (equals compares hw, sw, target and version), so the result is false. With NEC2.6.0
        // recommended, it returns true.
        boolean upgradeRecommended = !TextUtils.isEmpty(installedVersion) && !TextUtils.isEmpty(recommendedVersion) && !recommendedVersion.equals(installedVersion);

        // with BC1.0.0 installed, only the non-BC targets decide
        if (upgradeRecommended) {
            if (installedVersion.contains("BC1.0.0")) {
                FirmwareVersion[] recommendedVersions = this.getRecommendedVersions();
                if (recommendedVersions != null) {
                    for (int i = 0; i < recommendedVersions.length; i++) {
                        if (recommendedVersions[i].getTarget() != FirmwareVersion.FIRMWARE_TYPE_CSR_BLUECORE) {
                            // The first non-BC target missing from the installed list returns true
                            // at once. A match only clears the flag, so any later missing target
                            // can still return true.
                            if (!getInstalledVersions().contains(recommendedVersions[i])) {
                                return true;
                            } else {
                                upgradeRecommended = false;
                            }
                        }
                    }
                }
            }
        }

        return upgradeRecommended;
    }

    public FirmwareVersion[] getRecommendedVersions() {
        // Parses once and caches the result. parseMultiple throws IllegalArgumentException for a
        // malformed string, and an empty string leaves the result null.
        if (this.recommendedVersions == null && !TextUtils.isEmpty(recommendedVersion)) {
            recommendedVersions = FirmwareVersion.parseMultiple(recommendedVersion);
        }
        return recommendedVersions;
    }

    public Vector getInstalledVersions() {
        // Built once. An empty installedVersion gives an empty vector, and later changes to
        // installedVersion, such as by setInstalledVersions2(), are not reflected while the cache
        // exists.
        if (this.installedVersions == null) {
            installedVersions = new Vector();
            if (!TextUtils.isEmpty(installedVersion)) {
                FirmwareVersion[] tempVersions = FirmwareVersion.parseMultiple(installedVersion);
                for (int i=0; i < tempVersions.length;i++) {
                    installedVersions.addElement(tempVersions[i]);
                }
            }
        }
        return installedVersions;
    }

    public void setInstalledVersions2() {
        this.installedVersion = this.recommendedVersion;
    }

    public String getInstalledVersion() {
        return this.installedVersion;
    }

    public String getRecommendedVersion() {
        return this.recommendedVersion;
    }

    public int getChecksumVersion() {
        return this.checksumVersion;
    }



    /**
     * Blocks until the log command completes. The PeriodTable collects entries during process(),
     * and the connection is reset whether or not it succeeds.
     */
    public LockLogEntry[] requestLog(ConnectionFactory connFactory, ServerAuth auth) throws IOException {
        PeriodTable pht = new PeriodTable();
        LockCredential tbdn = tbdn();
        LockCommand cmd = new LockCommand(tbdn, auth, pht, true);
        Connection conn = connFactory.openConnection(tbdn.deviceAddress, true);
        try {
            cmd.process(tbdn, conn);
        } finally {
            conn.reset();
        }
        return pht.entries;
    }


    public void upgradeToRecommendedFirmware(SessionManager sessionManager, ConnectionFactory connFactory, LockFirmwareListener listener) {
        // Populating both caches here, on the caller's thread, makes a malformed version string
        // throw IllegalArgumentException before the upgrade thread starts.
        getInstalledVersions();
        getRecommendedVersions();
        new Thread(new FirmwareUpgradeTask(this, sessionManager, listener, connFactory)).start();
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        // Collapses incoming codes into three stored types: 1, 3 and 4 give 1, 2 gives 2, 5
        // through 9 give 3, and any other value gives 1. For example, setDeviceType(7) stores 3.
        switch (deviceType) {
            case 1:
            case 3:
            case 4:
                this.deviceType = 1;
                break;
            case 2:
                this.deviceType = 2;
                break;
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                this.deviceType = 3;
                break;
            default:
                this.deviceType = 1;
                break;
        }
    }

    public boolean isAceGate() {
        return temporaryDeviceType == 9;
    }



    public void unInstallLockInTes(ServiceConsumer serviceConsumer, SessionManager sessionManager, LockOperationCallback lockCallback) {
        // Like registerLockInTes, this sends a request message instead of starting a thread.
        SessionManager.getDm80Client().sendMessage(new ChangeLockOwnerRequest(this, lockCallback, serviceConsumer, sessionManager));
    }


    public void getnewInstalledKey(ServiceConsumer serviceConsumer, SessionManager sessionManager, LockOperationCallback lockCallback, Context context) {
        // Needs a non-null lockAddress. The address is sent without colons, together with the
        // user's personnel id.
        LockInfoFetcher take = new LockInfoFetcher(this, lockAddress.replaceAll("[:"+"]",""), sessionManager.getUser().personnelId, lockCallback, context, serviceConsumer);
        SessionManager.getDm80Client().sendMessage(take);
    }



}

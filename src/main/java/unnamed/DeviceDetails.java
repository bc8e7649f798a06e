/*
 * Declares what one Bluetooth device wrapper offers: state queries such as bond, connection and
 * encryption flags, identity strings, RFCOMM, L2CAP and SCO socket factories, and discovery
 * control. The two constants hold the platform's action and extra names for UUID results.
 * PreferenceValue reads getAddress when saving and getDevice when loading.
 */
package unnamed;

import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;

import java.util.Enumeration;

public interface DeviceDetails {
    String ACTION_UUID = "android.bluetooth.device.action.UUID";
    String EXTRA_UUID = "android.bluetooth.device.extra.UUID";

    /**
     * Redeclaring equals, hashCode and toString adds no obligation, since every implementing class
     * already inherits them from Object.
     */
    @Override
    boolean equals(Object obj);

    BluetoothSocket createRfcommSocket();

    void close();

    BluetoothClass getBluetoothClass();

    BluetoothSocket createInsecureRfcommSocket();

    int getRssi();

    String getDescription();

    String getName();

    Object getDevice();

    Enumeration getServiceRecords();

    boolean isConnected();

    boolean isAuthorized();

    BluetoothSocket createL2capSocket();

    int getBondState();

    ParcelUuid[] getUuids();

    void cancelDiscovery();

    boolean isRemoteDevice();

    boolean isEncrypted();

    boolean isTrusted();

    BluetoothSocket createScoSocket();

    Enumeration getProfiles();

    boolean isBonded();

    String getAddress();

    boolean isPaired();

    boolean isReady();

    String getAlias();

    @Override
    int hashCode();

    @Override
    String toString();

    boolean isConnecting();

    void startDiscovery();

    boolean isEnabled();
}

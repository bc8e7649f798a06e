package unnamed;

/**
 * The phone's details that a login request reports to the server (OSVersion, IMEI, IMSI,
 * PhoneModel, Manufacturer, SIMCardOperator and the DeviceSettings). Filled by
 * SessionManager.collectDeviceInfo.
 */
public final class PhoneSettings {
    public String osVersion;
    public String imei;
    public String imsi;
    public String phoneModel;
    public String manufacturer;
    public String simCardOperator;
    public String serverAddress;
    public String secondaryServerAddress;
    public String phoneName;
}

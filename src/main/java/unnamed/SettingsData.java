/*
 * Public settings fields with defaults, plus private status and command strings such as
 * "NotAccepted" and "Enable".
 */
package unnamed;

public final class SettingsData {
    public String address;
    public String alias;
    public boolean enabled = false;
    public String note = "";
    /**
     * 43200 seconds is twelve hours.
     */
    public int intervalSeconds = 43200;
    public String locale = "";
    public String region = "";
    /**
     * dirty starts false, and nothing in this class sets it.
     */
    public boolean dirty = false;

    private static String badCredentialsStatus = "BadCredentials";
    private static String acceptedStatus = "Accepted";
    private static String badProtocolVersionStatus = "BadProtocolVersion";
    private static String notAcceptedStatus = "NotAccepted";
    private static String enableCommand = "Enable";
    private static String disableCommand = "Disable";
}

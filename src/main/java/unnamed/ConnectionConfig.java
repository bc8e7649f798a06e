/*
 * Collects connection and client settings as public mutable fields with defaults, so callers read
 * and change them directly, plus a few runtime fields for the error count, the last error and the
 * last response, and some private response code strings.
 */
package unnamed;

public final class ConnectionConfig {
    public String serverAddress;
    public String username;
    public String password;
    public int timeoutSeconds = 30;
    public int retryCount = 10;
    public int maxAttempts = 3;
    /**
     * 90000 milliseconds is 90 seconds between polls.
     */
    public int pollIntervalMillis = 90000;
    public boolean useSecureChannel = false;
    public boolean autoReconnect = true;
    public int maxBatchSize = 100;
    public int idleTimeoutSeconds = 30;
    public int batteryThreshold = 80;
    public int checkIntervalMinutes = 10;
    public int threadCount = 1;
    public boolean debugEnabled = false;
    public boolean notifyEnabled = true;
    public boolean syncOnStart = false;
    public boolean wifiOnly = false;
    public boolean verboseLogging = false;
    public boolean keepScreenOn = false;
    public boolean locationEnabled = false;
    public boolean testMode = false;
    public int logLevel = 1;
    public boolean cacheEnabled = false;
    public boolean compressionEnabled = false;
    public int encodingVersion = 1;
    public boolean overrideSsl = false;
    public boolean allowRetry = false;
    /**
     * errorCount, lastError and lastResponse start at zero and null, and this class has no method
     * that updates them.
     */
    public int errorCount = 0;
    public String lastError = null;
    public String lastResponse = null;

    /**
     * Response code texts as spelled, such as "BadCredentials" or "NoPermissions"; they are
     * private to this class.
     */
    private static String badCredentialsCode = "BadCredentials";
    private static String acceptedCode = "Accepted";
    private static String badProtocolVersionCode = "BadProtocolVersion";
    private static String badPhoneNumberCode = "BadPhoneNumber";
    private static String badSocketConnectionCode = "BadSocketConnection";
    private static String noPermissionsCode = "NoPermissions";
}

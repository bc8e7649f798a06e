/*
 * Gets digests for temporary key periods from a server over a DualConnectionManager, blocking the
 * calling thread until the answer arrives.
 */
package unnamed;

import java.util.Date;

public class ServerAuth {
    public String name;
    public DualConnectionManager connection;

    public Date now() {
        return AppIcon.now();
    }

    public byte[] authenticate(Date baseDate, byte[] challenge, LockCredential context) {
        DebugLog.log("Asking for server authentication.");

        String senderId = this.name;
        String authString = buildAuthString(context, senderId, baseDate);
        TemporaryKeyRequest request = new TemporaryKeyRequest(this, authString);
        // Sending inside the synchronized block means a notifier that also synchronizes on the
        // request cannot signal before wait() releases the monitor.
        synchronized (request) {
            connection.sendMessage(request);
            try {
                request.wait();
            } catch (InterruptedException e) {
                DebugLog.log("SttLoginHelper: Interrupted Exception");
                e.printStackTrace();
                Thread.currentThread().interrupt();
            }
        }

        // If no temporary key came back, a new 16-byte array is returned instead of throwing.
        return request.temporaryKey != null ? request.temporaryKey.computeDigest(challenge) : new byte[16];
    }

    public boolean isEnabled() {
        return true;
    }

    public ServerAuth(String name, DualConnectionManager bt) {
        this.name = name;
        this.connection = bt;
    }

    public static String buildAuthString(LockCredential context, String senderId, Date baseDate) {
        // Colons are stripped from the device address. The four fields are then joined with commas
        // in the order address, date, sender name, Base64 key.
        String macAddr = context.deviceAddress.replace(":", "");
        String dateStr = AppIcon.formatDateTimeKey(baseDate);
        String key64 = Base64Codec.encode(context.key);
        String authString = macAddr + "," + dateStr + "," + senderId + "," + key64;
        return authString;
    }
}

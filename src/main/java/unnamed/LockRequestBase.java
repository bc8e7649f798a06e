/*
 * Request item labelled TemporaryKey for an address, whose temporaryKey holds the credential a
 * subclass receives.
 */
package unnamed;

public class LockRequestBase extends FirmwareRequestItem {
    private ServerAuth session;
    public LockCredential temporaryKey;

    public LockRequestBase(ServerAuth session, String address) {
        super("TemporaryKey", address, "");
    }
}

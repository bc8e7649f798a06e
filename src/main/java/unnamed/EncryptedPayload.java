/*
 * Command of type 11 whose payload is the byte array given at construction. LockCommand uses it to
 * send the digest of the lock's challenge.
 */
package unnamed;

public final class EncryptedPayload extends AbstractCommand {
    private LockCommand owner;
    private byte[] payload;

    public EncryptedPayload(LockCommand command, byte[] payload) {
        this.payload = payload;
    }

    @Override
    public final int getType() {
        return 11;
    }

    @Override
    protected final byte[] getPayload() {
        return this.payload;
    }
}

package unnamed;

import java.io.IOException;

/**
 * Type 54 request whose reply carries LockTimings. settings stays null until a reply has been
 * parsed.
 */
public final class HardCurrentPacket extends AbstractCommand {
    public LockTimings settings = null;

    @Override
    public final int getType() {
        return 54;
    }

    public final LockTimings getSettings() {
        return settings;
    }

    private void parseBody(LockCredential lockCredential, Connection commStream)
            throws IOException {
        readBody(lockCredential, commStream);
    }

    @Override
    protected final void readBody(LockCredential lockCredential, Connection commStream)
            throws IOException {

        new HardCurrentPacketReader(this, commStream.getInputStream()).verifyStatus();
    }

}

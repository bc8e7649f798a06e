package unnamed;

import java.io.IOException;

/**
 * Type 50 request whose reply carries LockSettings. settings stays null until a reply has been
 * parsed.
 */
public final class BoostPacket extends AbstractCommand {
    public LockSettings settings = null;

    @Override
    public final int getType() {
        return 50;
    }

    public final LockSettings getSettings() {
        return settings;
    }

    private void parseBody(LockCredential lockCredential, Connection commStream)
            throws IOException {
        readBody(lockCredential, commStream);
    }

    @Override
    protected final void readBody(LockCredential lockCredential, Connection commStream)
            throws IOException {

        // The reader fills session and settings while it is constructed. This verifyStatus call
        // repeats its check.
        new BoostPacketReader(this, commStream.getInputStream()).verifyStatus();
    }
}

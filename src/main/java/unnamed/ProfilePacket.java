package unnamed;

import java.io.IOException;

/**
 * Type 60 request whose reply is read by SettingsReader. settings stays null until something
 * assigns it.
 */
public final class ProfilePacket extends AbstractCommand {
    public ProgramVersion settings = null;

    @Override
    public final int getType() {
        return 60;
    }

    public final ProgramVersion getSettings() {
        return settings;
    }

    private void parseBody(LockCredential lockCredential, Connection commStream)
            throws IOException {
        readBody(lockCredential, commStream);
    }

    @Override
    protected final void readBody(LockCredential lockCredential, Connection commStream)
            throws IOException {

        new SettingsReader(this, commStream.getInputStream()).verifyStatus();
    }
}

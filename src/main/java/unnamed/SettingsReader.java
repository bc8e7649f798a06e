/*
 * Verifies the reply's status, then reads nine single bytes into a new ProgramVersion. The version
 * is stored on the packet and logged.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class SettingsReader extends LockStatusMessage {
    private ProfilePacket profile;

    public SettingsReader(ProfilePacket packet, DataInputStream stream) throws IOException {
        super(stream);
        this.verifyStatus();
        packet.settings = new ProgramVersion();
        ProgramVersion version = packet.settings;
        // Each field takes one unsigned byte from 0 to 255, or -1 if the stream has ended.
        version.programVersion = stream.read();
        version.programSubVersion = stream.read();
        version.programBuild = stream.read();
        version.bc4Major = stream.read();
        version.bc4Minor = stream.read();
        version.programTypeCodeHigh = stream.read();
        version.programTypeCodeLow = stream.read();
        version.hardwareTypeHigh = stream.read();
        version.hardwareTypeLow = stream.read();
        version.dirty = false;
        new ProgramVersion(version);
        DebugLog.log(packet.settings.toString());
    }
}

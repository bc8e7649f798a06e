package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class BoostPacketReader extends LockStatusMessage {
    private BoostPacket owner;

    /**
     * Reads the status, then the settings in a fixed order that must match the reply layout byte
     * for byte.
     */
    public BoostPacketReader(BoostPacket owner, DataInputStream commStream) throws IOException {
        super(commStream);

        // session is set before verifying, so it is kept even when verifyStatus throws.
        owner.session = this;
        verifyStatus();

        owner.settings = new LockSettings();
        LockSettings settings = owner.settings;
        // A flag is true only for exactly 1. End of stream gives -1, and so false.
        settings.isMountedRight = commStream.read() == 1 ? true : false;
        settings.motorOption = commStream.read() == 1 ? true : false;
        // readShort is signed big-endian, so raw values above 32767 come out negative.
        settings.batteryGoodLevelThreshold = commStream.readShort();
        settings.batteryBadLevelThreshold = commStream.readShort();
        settings.sessionMaxTime = commStream.readShort();
        settings.minimumWakeTime = commStream.readShort();
        settings.soundEnabled = commStream.read() == 1 ? true : false;
        settings.lockType = commStream.readByte();
        // Serial number
        commStream.read(settings.serialNumber);

        // This optional field is read only when bytes are already buffered. read(byte[]) above may
        // have filled fewer bytes than the serial array holds.
        try {
            if (commStream.available() > 0)
                settings.batteryLowLevel = commStream.readShort();
        } catch (Exception e) {
            MessageLog.log("********exception read = " + e.getMessage());
        }

        // The backup is copied after dirty is cleared, so it records the values as read.
        settings.dirty = false;
        settings.backup = new LockSettings(settings);
        DebugLog.log(owner.settings.toString());
    }
}

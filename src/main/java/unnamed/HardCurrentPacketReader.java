package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Reads thirteen 16-bit timings after the status, then up to two optional fields chosen by how
 * many bytes remain.
 */
public final class HardCurrentPacketReader extends LockStatusMessage {
    private HardCurrentPacket owner;

    public HardCurrentPacketReader(HardCurrentPacket owner, DataInputStream commStream)
            throws IOException {
        super(commStream);

        // The status must pass before any timing bytes are consumed.
        verifyStatus();

        owner.settings = new LockTimings();
        LockTimings settings = owner.settings;
        // The 0xffff mask makes each value unsigned, for example FF FE gives 65534 instead of -2.
        settings.minTimeLock = commStream.readShort() & 0xffff;
        settings.minTimeUnlock = commStream.readShort() & 0xffff;

        settings.maxTimeLock = commStream.readShort() & 0xffff;
        settings.maxTimeUnlock = commStream.readShort() & 0xffff;

        settings.bumpLimitLock = commStream.readShort() & 0xffff;
        settings.slopeLimitLock = commStream.readShort() & 0xffff;
        settings.bumpLengthLock = commStream.readShort() & 0xffff;

        settings.bumpLimitUnlock = commStream.readShort() & 0xffff;
        settings.slopeLimitUnlock = commStream.readShort() & 0xffff;
        settings.bumpLengthUnlock = commStream.readShort() & 0xffff;

        settings.hardDropLimit = commStream.readShort() & 0xffff;
        settings.hardCurrentLimit = commStream.readShort() & 0xffff;
        settings.hardCurrentDerivateLimit = commStream.readShort() & 0xffff;
        // optional
        try {
            if (commStream.available() > 0) {
                MessageLog.log("Read hardCurrentBoostTime: " + commStream.available());
                // The boost time is read only when exactly 3 bytes remain, meaning the boost byte
                // plus a 2-byte hold time. read gives 0 to 255.
                if (commStream.available() == 3)
                    settings.hardCurrentBoostTime = commStream.read();
                MessageLog.log("Read hardCurrentBoostTime: " + settings.hardCurrentBoostTime);
            }
        } catch (Exception e) {
            MessageLog.log("********hardCurrentBoostTime read = " + e.getMessage());
        }

        try {
            if (commStream.available() > 0) {
                int len = commStream.available();
                MessageLog.log("Read holdTimeUnlock: " + len);
                // read never returns -2, so -2 here means the boost byte was not read above. Any
                // remaining bytes are then drained unparsed.
                if (settings.hardCurrentBoostTime != -2) {
                    // The hold time is read only when exactly 2 bytes remain. It is not masked, so
                    // it stays signed, unlike the fixed fields.
                    if (len == 2)
                        settings.holdTimeUnlock = commStream.readShort();
                } else {
                    for (int i = 0; i < len; i++) {
                        commStream.read();
                    }
                }
                MessageLog.log("Read holdTimeUnlock: " + settings.holdTimeUnlock);
            }
        } catch (Exception e) {
            MessageLog.log("********holdTimeUnlock read = " + e.getMessage());
        }

        settings.modified = false;
        // The backup is copied after modified is cleared, so it holds the values as received.
        settings.backup = new LockTimings(settings);

        DebugLog.log(owner.settings.toString());
    }
}

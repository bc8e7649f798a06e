package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

import se.jalrizo.mobile.commonlock.LockException;

/**
 * Base request: writes type, length-prefixed payload and flags, then reads a status reply into
 * session.
 */
public abstract class AbstractCommand implements Packet {
    private static int TIMEOUT_MS = 10000;
    private static int CMD_REQUEST = 0x28;
    private static int CMD_RESPONSE = 0x29;
    protected LockStatusMessage session;

    protected byte[] getPayload() throws IOException {
        return null;
    }

    protected void writePayload(DataOutputStream theStream) throws IOException {

        // Layout is a 2-byte type, 4-byte big-endian length, the payload, then 1 flag byte.
        // StatusPacket therefore sends 00 15 00 00 00 00 00, which is 7 bytes.
        byte[] payload = getPayload();
        if (payload != null) {
            theStream.writeInt(payload.length);
            theStream.write(payload);
        } else {
            theStream.writeInt(0);
        }
    }

    protected int getFlags() {
        return 0;
    }

    @Override
    public void write(DataOutputStream theStream) throws IOException {
        DebugLog.log("Writing " + DualConnectionManager.simpleNameOfObject(this));
        theStream.writeShort(getType());
        writePayload(theStream);
        // write(int) sends only the low 8 bits of getFlags.
        theStream.write(getFlags());
    }

    @Override
    public void process(LockCredential lockCredential, Connection commStream) throws IOException {

        // The request must be sent first, because readBody blocks waiting for the reply.
        commStream.send(this);
        readBody(lockCredential, commStream);
    }

    protected void readBody(LockCredential lockCredential, Connection commStream)
            throws IOException {

        session = new LockStatusMessage(commStream.getInputStream());
        // verifyStatus rejects a bad status before any caller reads session values.
        session.verifyStatus();
    }

    private void setSession(LockStatusMessage s) throws LockException {
        session = s;
        s.verifyStatus();
    }

    /**
     * -1 until a reply has been read.
     */
    public final int getSessionId() {
        return session != null ? session.batteryLevel : -1;
    }

    /**
     * False until a reply is read, and true only when the field is exactly 1.
     */
    public final boolean isActive() {
        return session != null ? session.badBattery == 1 ? true : false : false;
    }

    public final boolean isReady() {
        return session != null ? session.lowBattery == 1 ? true : false : false;
    }

    @Override
    public abstract int getType();

}

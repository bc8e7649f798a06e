/*
 * Status message whose payload bytes LockCommand uses as the lock's challenge.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class LockDateResponse extends LockStatusMessage {
    private static int counter;
    private LockCommand owner;
    /**
     * Sized from payloadLength when the field initializers run, which is after the superclass
     * constructor returns.
     */
    byte[] data = new byte[payloadLength];

    public LockDateResponse(LockCommand owner, DataInputStream instance) throws IOException {
        super(instance);
        instance.read(this.data);
    }

    public final byte[] getCmdId() {
        return this.data;
    }
}

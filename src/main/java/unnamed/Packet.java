package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * A request that serialises itself, then runs its own send-and-reply exchange over a connection.
 */
public interface Packet {
    void write(DataOutputStream theStream) throws IOException;

    void process(LockCredential lockCredential, Connection commStream) throws IOException;

    int getType();
}

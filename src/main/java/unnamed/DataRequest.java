/*
 * Sends a LockSettings value as the payload of a command of type 51, the same type
 * LongRunningQuery reports.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class DataRequest extends AbstractCommand {
    private LockSettings data;

    public DataRequest(LockSettings settings) {
        this.data = settings;
    }

    @Override
    protected final byte[] getPayload()
            throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The settings must be non-null, because their write method fills the buffer directly.
        this.data.write(new DataOutputStream(baos));
        return baos.toByteArray();
    }

    @Override
    public final int getType() {
        return 51;
    }
}

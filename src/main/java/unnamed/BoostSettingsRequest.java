/*
 * Serializes a LockTimings value as the payload of a command of type 55.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class BoostSettingsRequest extends AbstractCommand {
    private LockTimings boostSettings;

    public BoostSettingsRequest(LockTimings timings) {
        this.boostSettings = timings;
    }

    @Override
    protected final byte[] getPayload() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] bytes = null;
        // With no timings the payload is null, not an empty array. A non-null value is written
        // through a DataOutputStream into the buffer.
        if (this.boostSettings != null) {
            this.boostSettings.write(new DataOutputStream(baos));
            bytes = baos.toByteArray();
        }
        return bytes;
    }

    public final int getType() {
        return 55;
    }
}

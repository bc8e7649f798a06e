/*
 * Reads a status header and a 16-bit count, then gives the table a new empty array of that length.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public final class PeriodCountReader extends LockStatusMessage {
    private PeriodTable table;

    public PeriodCountReader(PeriodTable periodTable, DataInputStream stream) throws IOException {
        super(stream);
        periodTable.entries = new LockLogEntry[stream.readShort()];
    }
}

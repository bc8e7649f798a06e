/*
 * Downloads a list of log entries. The first reply gives the count, then PeriodTableRequest is
 * sent repeatedly, each reply filling entries from index onward, until index reaches the count.
 */
package unnamed;

import java.io.IOException;

public final class PeriodTable extends AbstractCommand {
    int index;
    public LockLogEntry[] entries = new LockLogEntry[0];

    @Override
    public final int getType() {
        return 22;
    }

    public final LockLogEntry[] getEntries() {
        return this.entries;
    }

    @Override
    protected final void readBody(LockCredential context, Connection connection) throws IOException {
        (new PeriodCountReader(this, connection.getInputStream())).verifyStatus();

        PeriodTableRequest request = new PeriodTableRequest(this);
        // A zero count sends no requests.
        for (this.index = 0; this.index < this.entries.length; request.process(context, connection)) ;
    }
}

/*
 * Requests the next batch of a PeriodTable's entries. Its reader writes them into the shared table
 * and advances the table's index, which drives PeriodTable's loop.
 */
package unnamed;

import java.io.IOException;

public final class PeriodTableRequest extends AbstractCommand {
    final PeriodTable table;

    public PeriodTableRequest(PeriodTable periodTable) {
        this.table = periodTable;
    }

    @Override
    public final int getType() {
        return 20;
    }

    @Override
    protected final void readBody(LockCredential context, Connection connection) throws IOException {
        PeriodEntriesReader reader = new PeriodEntriesReader(this, connection.getInputStream());
        reader.verifyStatus();
    }
}

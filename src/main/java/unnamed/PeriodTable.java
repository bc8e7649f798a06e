package unnamed;

import java.io.IOException;

public final class PeriodTable extends AbstractCommand {
    int index;
    public LogEntry2[] entries = new LogEntry2[0];

    @Override
    public final int getType() {
        return 22;
    }

    public final LogEntry2[] getEntries() {
        return this.entries;
    }

    @Override
    protected final void readBody(LockCredential context, Connection connection) throws IOException {
        (new PeriodCountReader(this, connection.getInputStream())).verifyStatus();

        PeriodTableRequest request = new PeriodTableRequest(this);
        for (this.index = 0; this.index < this.entries.length; request.process(context, connection)) ;
    }
}

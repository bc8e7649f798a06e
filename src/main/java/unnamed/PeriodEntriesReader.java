/*
 * Fills the next slice of a PeriodTable's entry array from one response, then advances the table's
 * index past the records read.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Date;

public final class PeriodEntriesReader extends LockStatusMessage {
    private PeriodTableRequest parent;

    public PeriodEntriesReader(PeriodTableRequest request, DataInputStream stream) throws IOException {
        super(stream);
        // Each record takes 16 bytes, so a 48-byte payload yields three entries. A payload under
        // 16 bytes adds none and leaves the index unchanged.
        int defaultbytes = this.payloadLength / 16;
        for (int i = 0; i < defaultbytes; i++) {
            LockLogEntry[] logEntry2s = request.table.entries;
            Date date = this.readDate(stream);
            byte[] channel = new byte[6];
            stream.readFully(channel);
            // Decoded with the platform's default charset.
            String amount = new String(channel);
            int firstByte = stream.read();
            int secondByte = stream.read();
            // The last two bytes of each record are read and discarded.
            stream.readShort();
            logEntry2s[request.table.index + i] = new LockLogEntry(date, amount, firstByte, secondByte);
        }
        request.table.index = request.table.index + defaultbytes;
    }

    private LockLogEntry parse(DataInputStream stream) throws IOException {
        Date date = this.readDate(stream);
        byte[] channel = new byte[6];
        stream.read(channel);
        String amount = new String(channel);
        int firstByte = stream.read();
        int secondByte = stream.read();
        stream.readShort();

        return new LockLogEntry(date, amount, firstByte, secondByte);
    }
}

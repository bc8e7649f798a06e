package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import se.jalrizo.mobile.commonlock.LockException;

/**
 * Status header that starts every reply from a classic lock. Layout, big-endian:
 * u8 status (0 = OK), u16 battery level (mV), u8 low battery (1 = true), u8 bad battery (1 = true),
 * the lock's clock as 6 date bytes (see readDate), u32 payloadLength. The payload of
 * payloadLength bytes follows in the same frame and is read by the subclass.
 */
public class LockStatusMessage {
    public static final int STATUS_OK = 0;

    public int statusCode;
    public int batteryLevel;
    public int lowBattery;
    public int badBattery;
    public Date date;
    public int payloadLength;
    /** Set by the readers of a status poll, whose operation is still running on the lock. */
    public boolean pending;

    public LockStatusMessage(DataInputStream stream) throws IOException {
        statusCode = stream.readUnsignedByte();
        batteryLevel = stream.readUnsignedShort();
        lowBattery = stream.readUnsignedByte();
        badBattery = stream.readUnsignedByte();
        date = readDate(stream);
        payloadLength = stream.readInt();
    }

    /**
     * Throws LockException with the status code when the lock reported an error.
     */
    public final void verifyStatus() throws LockException {
        if (statusCode != STATUS_OK) {
            throw new LockException(statusCode);
        }
    }

    /**
     * Reads year minus 2000, month 1-12, day of month, hour 0-23, minute and second, in the default
     * time zone, the same layout LockCommand writes.
     */
    protected final Date readDate(DataInputStream stream) throws IOException {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        int year = stream.readUnsignedByte() + 2000;
        int month = stream.readUnsignedByte() - 1;
        int day = stream.readUnsignedByte();
        int hour = stream.readUnsignedByte();
        int minute = stream.readUnsignedByte();
        int second = stream.readUnsignedByte();
        calendar.set(year, month, day, hour, minute, second);
        return calendar.getTime();
    }
}

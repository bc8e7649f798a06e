package unnamed;

/**
 * Debug log of the lock layer; lines go to MessageLog.
 */
public final class DebugLog {
    private DebugLog() {
    }

    public static void log(String message) {
        MessageLog.log(message);
    }

    /**
     * Logs one byte of a lock frame as two hex digits.
     */
    public static void logByte(int value) {
        MessageLog.log(String.format("%02X", value & 0xFF));
    }
}

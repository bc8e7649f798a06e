/*
 * Turns a lock log entry into one line: its formatted timestamp, a space, and a label chosen from
 * the entry's level, with the code refining levels 7 and 8.
 */
package unnamed;

// Formats lock log entries into displayable text.
public final class LogEventFormatter {
    public final String formatEntry(LockLogEntry entry) {
        // The char ' ' is appended as a space because the left operand is already a String.
        return DateUtils.formatDateTime(entry.timestamp) + ' ' + describeEvent(entry);
    }

    private static Object describeEvent(LockLogEntry entry) {
        String label;
        // Levels outside 1 to 8 give "Unknown log event"; the result is always one of these
        // Strings despite the Object return type.
        switch (entry.level) {
            case 1: {
                label = "Lock OK";
                break;
            }
            case 2: {
                label = "Unlock OK";
                break;
            }
            case 3: {
                label = "Battery status changed";
                break;
            }
            case 4: {
                label = "Failed login";
                break;
            }
            case 5: {
                label = "RTC not initialized";
                break;
            }
            case 6: {
                label = "Set Date/Time";
                break;
            }
            case 7: {
                label = (entry.code == 1) ? "RTC failed"
                        : ((entry.code == 2) ? "CAP failed" : "HW failed");
                break;
            }
            case 8: {
                // Example: level 8 with code 2 gives "Unlock FAILED"; any code other than 1 or 2
                // gives "Operation failed".
                label = (entry.code == 1) ? "Lock FAILED"
                        : ((entry.code == 2) ? "Unlock FAILED" : "Operation failed");
                break;
            }
            default: {
                label = "Unknown log event";
                break;
            }
        }
        return label;
    }
}

/*
 * Plain data holder for one event: timestamp, type, numeric code and message.
 */
package unnamed;

import java.util.Date;

public final class EventRecord {
    public Date timestamp;
    public String type;
    public int code;
    public String message;
}

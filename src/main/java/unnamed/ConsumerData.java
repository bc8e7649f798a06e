/*
 * Holds a timestamped vector of consumer items; touch stamps the current time, and needsRefresh
 * reports true when the items are missing or AppIcon.isToday rejects the timestamp.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

public final class ConsumerData {
    public Date lastUpdated;
    public Vector items;
    private String rawData;
    public transient boolean loaded = false;

    public final Date getLastUpdated() {
        return lastUpdated;
    }

    public final void touch() {
        lastUpdated = AppIcon.now();
    }

    public final boolean needsRefresh() {
        return (items == null || !AppIcon.isToday(lastUpdated));
    }

    public static ConsumerData load(String user) {

        MessageLog.log("Loading ConsumerData...");

        MessageLog.log("Didn't find PersonInfoData.");
        // Every call builds a new record with an empty vector and a date two days before now; the
        // user argument is not read.
        ConsumerData pid = new ConsumerData();
        pid.items = new Vector();
        pid.lastUpdated = AppIcon.addDays(AppIcon.now(), -2);
        return pid;
    }
}

package se.evvitor.sttmobile.data;

import java.io.Serializable;
import java.util.Date;

/**
 * An activity in the personnel's schedule; Visit extends it.
 */
public class PersonnelActivity implements Serializable {
    private static final long serialVersionUID = 1L;

    public String name;
    public String description;
    public Date startTime;
    public boolean started;
    /**
     * Planned length in minutes; 0 or below means unplanned.
     */
    public int expectedDuration;
    public String travelMode;
    public Personnel personnel;

    public String getName() {
        return name;
    }

    public Date getStartTime() {
        return startTime;
    }

    /**
     * Start time plus expectedDuration minutes, in milliseconds since the epoch.
     */
    public long getExpectedEndTime() {
        return startTime.getTime() + expectedDuration * 60000L;
    }

    public String getKey() {
        return name;
    }
}

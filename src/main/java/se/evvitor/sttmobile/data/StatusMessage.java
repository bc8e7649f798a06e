/*
 * Snapshot of device connection state (the DM80 fields, Wi-Fi, mobile network and SIM codes) that
 * travels as a queued message, with every string starting as "" rather than null. The queue stamp
 * is in milliseconds since boot and survives serialization, while timeToSend is transient and is
 * refilled from AppIcon.now() on its first read.
 */
package se.evvitor.sttmobile.data;

import android.os.SystemClock;

import java.io.Serializable;
import java.util.Date;

import unnamed.AppIcon;

public class StatusMessage implements Serializable {
    private static final long serialVersionUID = 7490469006575853504L;
    public String user = "";
    public String phoneNumber = "";
    public String DM80_1 = "";
    public String DM80_2 = "";
    public boolean DM80_connected = false;
    public boolean DM80_2_connected = false;
    public boolean wifiConnected = false;
    public String wifiConnectionDetailState = "";
    public boolean connected = false;
    public boolean isAvailable = false;
    public boolean isRomaing = false;
    public String detailedState = "";
    public String networkoperatorname = "";
    public String networkType = "";
    public String mccmnc = "";
    public String simMccMnc = "";
    public String time = "";
    private long timeWhenPutIntoQueue;
    private transient Date timeToSend;

    public int getTimeSpentInQueue() {
        if(timeWhenPutIntoQueue == 0 && timeWhenPutIntoQueue >= 0)
            return 0;
        // The cast applies to the millisecond difference before the division, so the result is
        // truncated to whole seconds; for example, 59,999 ms gives 59.
        return (int)(SystemClock.elapsedRealtime() - timeWhenPutIntoQueue)/1000;
    }

    public void setWhenPutIntoQueueTime() {
        timeWhenPutIntoQueue = SystemClock.elapsedRealtime();
    }

    /**
     * The Date wraps the since-boot stamp as it is, so it is not a calendar time; an unstamped
     * message gives new Date(0).
     */
    public Date getTimeWhenPutIntoQueue() {
        return new Date(timeWhenPutIntoQueue);
    }

    public void setTimeToSend(Date timeToSend) {
        this.timeToSend = timeToSend;
    }

    public Date getTimeToSend() {
        if (timeToSend == null) {
            timeToSend = AppIcon.now();
        }
        return timeToSend;
    }
}

/*
 * Carries a phone number and lock info for an SMS waiting in a queue, and records when it was
 * queued (in milliseconds since boot, from SystemClock) and when it should go out.
 */
package se.evvitor.sttmobile.data;

import android.os.SystemClock;

import java.io.Serializable;
import java.util.Date;

import unnamed.AppIcon;

public class SmsInfoMessage implements Serializable {
    private static final long serialVersionUID = 6115186724649594083L;
    public String phoneNumber;
    public String mLockInfo;
    private long timeWhenPutIntoQueue;
    /** When this message should be sent. Defaults to the current time.
     */
    private transient Date timeToSend;

    public int getTimeSpentInQueue() {
        // The condition reduces to the stamp being 0, which means setWhenPutIntoQueueTime was
        // never called; otherwise the since-boot difference is cut to whole seconds, so 12,500 ms
        // gives 12.
        if (timeWhenPutIntoQueue == 0 && timeWhenPutIntoQueue >= 0)
            return 0;

        return (int)(SystemClock.elapsedRealtime() - timeWhenPutIntoQueue) / 1000;
    }

    public void setWhenPutIntoQueueTime() {
        timeWhenPutIntoQueue = SystemClock.elapsedRealtime();
    }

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

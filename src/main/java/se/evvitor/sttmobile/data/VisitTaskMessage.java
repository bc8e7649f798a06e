/*
 * Describes one visit event, such as the person, status, start and stop times, locks, performed
 * services and note, queued for sending under the TaskMessage contract. Queue timing works as in
 * the other message classes: setWhenPutIntoQueueTime sets a since-boot stamp, and the transient
 * send time is filled lazily from AppIcon.now(). The sent flag is also transient, so a message
 * restored from storage reports itself as not sent until markAsSuccessfullySent is called again.
 */
package se.evvitor.sttmobile.data;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import unnamed.AppIcon;

public class VisitTaskMessage implements TaskMessage {
    private static final long serialVersionUID = 2899205563526466709L;
    public String ssn = "";
    public String operator = "";
	public int status;
    public boolean timeChanged;
    public String personnelId = "";
    public Date noteTime;
    public Date visitStartTime;
    public Date visitStopTime;
    public String exceptionGuid = "";
	public Vector locks;
	public ArrayList performedServices;
	public String visitId = "";
	public String teamID;
	public String presenceVerificationMethod = "";
    public String noteMessage = "";

	transient boolean isSuccessfullySent;
	private long timeWhenPutIntoQueue;
    private transient Date timeToSend;
    
	@Override
	public void markAsSuccessfullySent() {
        isSuccessfullySent = true;
	}

	@Override
	public boolean isSuccessfullySent() {
		return isSuccessfullySent;
	}

    @Override
    public String toString() {
        // hashCode is not overridden, so this prints Object's identity hash, and two messages with
        // the same ssn and status still print differently.
        return hashCode() + ":" + ssn + ":" + status;
    }
    
    @Override
    public int getTimeSpentInQueue() {
		if(timeWhenPutIntoQueue == 0 && timeWhenPutIntoQueue >= 0)
			return 0;
		return (int)(SystemClock.elapsedRealtime() - timeWhenPutIntoQueue)/1000;
    }

    @Override
    public void setWhenPutIntoQueueTime() {
    	timeWhenPutIntoQueue = SystemClock.elapsedRealtime();
    }

	@Override
	public Date getTimeWhenPutIntoQueue() {
		return new Date(timeWhenPutIntoQueue);
	}

	public String btDeviceBatteryStatus;

	public String getVisitId() {
		// When visitId is null or empty, this falls back to a key built from visitStartTime, so a
		// message without an id still gets one derived from its start time.
		return visitId != null && !TextUtils.isEmpty(visitId) ? visitId : AppIcon.formatDateTimeKey(visitStartTime);
	}

    @Override
    public void setTimeToSend(Date timeToSend) {
        this.timeToSend = timeToSend;
    }

    @Override
    public Date getTimeToSend() {
        if (timeToSend == null) {
            timeToSend = AppIcon.now();
        }
        return timeToSend;
    }

    @Override
    public long getWhenPutInQueue() {
        return timeWhenPutIntoQueue;
    }
}

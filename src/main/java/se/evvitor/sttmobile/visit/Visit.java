/*
 * Holds one visit's data: consumer, planned and actual times, lock, coworker and address details,
 * notes, and planned and performed services. Identity comes from getKey, which prefers the server
 * id and otherwise falls back to a time-based key, and equals compares only those keys. The time
 * helpers build spans and durations from the inherited startTime and expectedDuration together
 * with endTime. Setting the status stores it and then calls every registered ServiceRegistry
 * observer with this visit.
 */
package se.evvitor.sttmobile.visit;

import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import se.evvitor.sttmobile.data.PersonnelActivity;
import se.evvitor.sttmobile.data.ServiceConsumer;

import unnamed.AppIcon;
import unnamed.MessageLog;
import unnamed.ServiceRegistry;
import unnamed.StringTriple;

public class Visit extends PersonnelActivity {
	private static final long serialVersionUID = -6822997312909571732L;
	
	/**
	 * A null serverId or the value "0" both count as "no server id" in getKey.
	 */
	public String serverId = null;
	public String instanceID = null;
	public ServiceConsumer consumer;
    /**
     * A non-null endTime is what marks the visit finished, and when set it is also used as the end
     * of each displayed time span.
     */
    public Date endTime;
    public String operator;
    public String owner;
    public String specialNotesVisit = "";
    public boolean isInfo;
    public boolean isUnlockedByPhoniroLock;
    public Date unlockedDate;
    public Date lockedDate;
    /*
     * Indicate that no action has been taken on this activity.
     */
    public static final transient int STATUS_NO_ACTION = 0;
    /*
     * Indicate whether this activity was started/visited or not.
     */
    public static final transient int STATUS_STARTED = 1;
    /*
     * Indicate whether this activity was serviced or not.
     */
    public static final transient int STATUS_SERVICED = 2;
    /*
     * Indicate whether this activity was finished/departed or not.
     */
    public static final transient int STATUS_FINISHED = 3;
    /*
     * Indicate whether this activity is a new note or not.
     */
    public static final transient int STATUS_NOTE = 4;
    public String CoWorkerExist = "";
    public String CoWorkerVisitDescription = "";
    public String CoWorkerVisitPhone = "";
    public String CoWorkerTime = "";
    public StringTriple CoWorker;

    /**
     * Copied as-is into every status message built by VisitController.
     */
    public String presenceVerificationMethod = "None";
    public String btDeviceBatteryStatus = null;
	public String btDeviceAddress = null;

	/*
     * Indicate whether this activity is started/visited , finished/departe or a new note.
     */
    public int status;

    public String nextPlannedVisitDescription;
    public long timeSpentOnVisit;
    public Date olddate = null;
    /**
     * Null and the empty string both mean "no exception" to hasException.
     */
    public String exceptionGuid = null;
    /**
     * Expected to hold Service objects; a serviced report sends only their ids.
     */
    public ArrayList performedServices = null;
    

    public String noteDescription = "";
    public boolean mainLock= false;
    public int mainLockValue = -1;
    public int visitLockBatteryLevel = -1;
    public String alarmCode = "";
    public String firstName="";
    public String lastName="";
	public String address="";
	public String zipCode="";
	public String city="";
	public String doorCode="";
	public String keyInfo="";
	public String phoneNo="";
	public String importantNotes="";
	public String routeDescription = "";
	public ArrayList plannedServices;
	public String person_ssn="";
	public String person_server_id = "";
	
	/**
	 * Example: serverId "123" gives "123". With serverId "0", a started visit gets its key from
	 * startTime and an unstarted one from the current clock, so an unstarted visit's key changes
	 * between calls.
	 */
	@Override
	public String getKey()
	{
		String s = null;
		if(serverId != null && !serverId.equals("0"))
		{
			s = serverId;
		}else if(started)
		{
			s = AppIcon.formatDateTimeKey(startTime);
		}else
		{
			s = AppIcon.formatDateTimeKey(AppIcon.now());
		}
		return s;
	}
	
	/**
	 * Returns 0 unless both times are set. Example: a 90-minute visit is 5,400,000 ms, divided by
	 * 1000 to give 5400.
	 */
	public int getSecondsSpentOnVisit()
	{
		int s = 0;
		if(this.endTime != null && this.startTime != null)
		{
			s = (int) (this.endTime.getTime() - this.startTime.getTime()) / 1000;
		}
		return s;
	}
	
	/**
	 * Returns "" when there is no start time. Without endTime, the end shown is the start plus
	 * expectedDuration minutes; for example, 30 adds 1800 seconds.
	 */
	public String getTimeSpan() {
	    String result;

	    if (startTime == null) {
	        result = "";
	    } else {
	        StringBuilder sb = new StringBuilder();
	        sb.append(AppIcon.formatShortTime(startTime));
	        sb.append('-');

	        if (endTime == null) {
	            sb.append(AppIcon.formatShortTime(AppIcon.addSeconds(startTime, expectedDuration * 60)));
	        } else {
	            sb.append(AppIcon.formatShortTime(endTime));
	        }

	        result = sb.toString();
	    }

	    return result;
	}
	/**
	 * Same as getTimeSpan, but starts from the given date while still taking the end from this
	 * visit's endTime or expectedDuration.
	 */
	public String calculateTime(Date start)
	{
		String s = "";

		if (start == null) {
	        s = "";
	    } else {
	        StringBuilder sb = new StringBuilder();
	        sb.append(AppIcon.formatShortTime(start));
	        sb.append('-');

	        if (endTime == null) {
	            sb.append(AppIcon.formatShortTime(AppIcon.addSeconds(start, expectedDuration * 60)));
	        } else {
	            sb.append(AppIcon.formatShortTime(endTime));
	        }

	        s = sb.toString();
	    }

	    return s;
	}

	public Date getEndTime() {
		return endTime;
	}

	public String getOperator() {
		return operator;
	}

	public String getPersonName() {
		// Null when no consumer is attached.
		return (consumer != null) ? consumer.getName() : null;
	}
	
	 public boolean isStarted() {
		return started;
	}
	 
	public boolean isFinished() {
		return endTime != null;
	}
	
	public boolean hasException() {
		return exceptionGuid != null && !exceptionGuid.equals("");
	}

	/**
	 * A null or non-Visit argument gives false. Since keys can come from the clock, two unstarted
	 * visits without server ids compare equal only if their keys are formatted to the same value.
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;

		if (obj instanceof Visit) {
			String id = ((Visit) obj).getKey();

			if (id != null) {
				result = id.equals(getKey());
			}
		}

		return result;
	}
	
	/**
	 * Only a positive expectedDuration counts as planned; zero or negative does not.
	 */
	public boolean isPlanned() {
		return expectedDuration > 0;
	}
	
    /**
     * Starts as locked until setLocked(false) is called.
     */
    private boolean isLocked = true;

	public boolean isLocked() {
		return isLocked;
	}
	public void setLocked(boolean locked) {
		this.isLocked = locked;
	}

	/*
     * Observers for any visit status changes.
     */
    private Vector visitStatusObservers = new Vector();

    
    /**
     * -1 means "no id"; removeFromPlannedActivities never treats two -1 ids as a match.
     */
    public long id = -1;
    public boolean autoStart = false;

 

    
    /**
     * Observers are not checked for duplicates, so one added twice is called twice per status
     * change.
     */
    public void addVisitObserver(ServiceRegistry observer) {
        visitStatusObservers.add(observer);
    }

    /**
     * The new status is stored before observers run, so each observer sees the updated value when
     * insert(this) is called, in the order the observers were added.
     */
    public void setVisitStatus(int status) {
        int old = this.status;
        this.status = status;
        MessageLog.log("VisitStatusChanged: " + status);
        notifyStatusObservers(old);
    }

    private void notifyStatusObservers(int old) {
    	for(ServiceRegistry o : (Vector<ServiceRegistry>) visitStatusObservers)
        {
            o.insert(this);
        }
    }

}

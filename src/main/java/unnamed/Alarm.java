/*
 * Holds one alarm's data as public fields and drives its life cycle. Status changes made through
 * setStatus notify the registered listeners and pass each one the previous status. Reject, accept
 * and sign stamp times, set the status and send a request through a connection. Signing builds a
 * task message holding the seconds between start and finish. It sends through the alarm's
 * dispatcher if one is set, otherwise through the primary or secondary connection of the shared
 * client, chosen by alarm type.
 */
package unnamed;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import se.evvitor.sttmobile.ApplicationState;
import se.evvitor.sttmobile.data.AlarmTaskMessage;
import se.evvitor.sttmobile.data.ServiceConsumer;

public final class Alarm {
    public String operator;
    public String signature;
    private Vector pendingItems;
	private Vector historyItems;
	/**
	 * Marked transient. Reject and accept call it directly, so it must be set before those calls,
	 * while signing falls back to the shared client when it is null.
	 */
	public transient ConnectionManager dispatcher;
    public String alarmType;
    public String personnelId;
    public String alarmName;
    public String alarmNr;
    public String status;
    public Date statusTime;
    public String alarmCode;
    public boolean voiceAlarm;
    public Date finishTime;
    public String presenceVerificationMethod;
    public Vector reasonList;
    public String comment;
    public Vector attachments;
    public String reasonId;
    public String location;
    public String department;
    public String vehicle;
    public String endReason;
    public Date reminderTime;
    public Vector phases;
    public boolean ready;
    public ServiceConsumer serviceConsumer;
    public String notes;
    public boolean processed;
    private Vector listeners;
    public Date startTime;

    public Alarm() {
        serviceConsumer = new ServiceConsumer();
        notes = "";
        processed = false;
        listeners = new Vector();
    }
    
    public final boolean isVoiceAlarm() {
    	return voiceAlarm;
    }
    
    public final boolean isOngoing() {
    	// Ongoing means the alarm has started and has not yet been given an end reason.
    	return endReason == null && startTime != null;
    }
    
    private String getAlarmNr() {
		return alarmNr;
	}
	
	private String getOperator() {
		return operator;
	}
	
	public final Date getStartTime() {
		return startTime;
	}
	
	private String getStatus() {
		return status;
	}

	@SuppressWarnings("unused")
	private int getTimeSpentOnAlarm() {
        // Whole seconds from start to finish, or 0 if either time is missing; e.g. times 90500 ms
        // apart give 90.
        return finishTime == null || startTime == null ? 0 : (int)(finishTime.getTime() - startTime.getTime()) / 1000;
    }
	
    @SuppressWarnings("unused")
	private boolean hasReminder() {
        return reminderTime != null;
    }
    
    private void storeAlarm() {
    	MessageLog.log("Storing alarm.");
        AlarmInfoStorage storage = new AlarmInfoStorage(ApplicationState.getContext());
        storage.save(this);
    }

    private static void removeAlarm() {
        MessageLog.log("Removing alarm.");
    }

    /**
     * Synchronised on the listener vector; adding a listener that is already present does nothing.
     */
    public final void addListener(AlarmStatusListener listener) {
    	synchronized (listeners) {
    		if(!listeners.contains(listener))
    			listeners.add(listener);
    	}
    }
    
    public final void removeListener(AlarmStatusListener listener) {
    	synchronized (listeners) {
    		if(listeners.contains(listener))
        		listeners.remove(listener);
    	}
    }
    
    /**
     * The previous status is kept first so listeners get it along with the alarm, whose field
     * already holds the new value.
     */
    public final void setStatus(String status) {
        String old = this.status;
        this.status = status;
        MessageLog.log("AlarmStatusChanged: " + status);
        notifyListeners(old);
    }

    /**
     * Updates the status with no log entry and no listener callback.
     */
    public final void setStatusWithoutNotify(String status) {
        this.status = status;
    }

    private void notifyListeners(String oldstatus) {
        AlarmStatusListener listener;
        // The loop header calls each listener in its update step after the body fetched it, so
        // every listener is called once with this alarm and the old status.
        for(Enumeration enumeration = listeners.elements(); enumeration.hasMoreElements(); listener.onStatusChanged(this, oldstatus)) {
        	listener = (AlarmStatusListener)enumeration.nextElement();
        }
    }

    public final void rejectAlarm(SessionManager app) {
        MessageLog.log("Rejecting alarm.");
        // Timestamp and status are set locally before the reject request is queued; the session's
        // network flag is passed to the send.
        statusTime = AppIcon.now();
        status = "Rejected";
        dispatcher.sendMessage(new AlarmRejectRequest(this, "Rejected"), app.isNetworkConnected());
    }
    
    public final void signAlarm(String reasonId, SessionManager app, String signature) {
        MessageLog.log("Signing alarm.");
        this.signature = signature;
        finishTime = AppIcon.now();
        this.reasonId = reasonId;
        // setStatus notifies listeners with Completed before the message is built and sent.
        setStatus("Completed");
        app.getConnectionState();
        AlarmTaskMessage message = new AlarmTaskMessage();
        // Same seconds calculation as getTimeSpentOnAlarm; e.g. a start at 10:00:00 and a finish
        // at 10:02:30 give 150.
        message.timeSpentOnAlarm = finishTime != null && startTime != null ? (int)(finishTime.getTime() - startTime.getTime()) / 1000 : 0;
        message.presenceVerificationMethod = presenceVerificationMethod;
        message.operator = operator;
        message.alarmCode = alarmCode;
        message.alarmNr = alarmNr;
        message.alarmReasonID = this.reasonId;
        message.personnelId = personnelId;
        if (dispatcher != null) {
            dispatcher.sendMessage(new TaskMessageXml(message), app.isNetworkConnected());
        } else if (alarmType.equals("DM80-1")) {
            SessionManager.getDm80Client().primaryConnection.
                sendMessage(new TaskMessageXml(message), app.isNetworkConnected());
        } else {
            SessionManager.getDm80Client().secondaryConnection.
                sendMessage(new TaskMessageXml(message), app.isNetworkConnected());
        }
    }
    
    public final void acceptAlarm(AlarmEventCallback alarmeventcallback, SessionManager app) {
        MessageLog.log("Taking alarm.");
        statusTime = AppIcon.now();
        status = "Accepted";
        // The same alarm is passed as both leading constructor arguments, together with the
        // Accepted label and the callback.
        dispatcher.sendMessage(new AcceptAlarmTask(this, this, "Accepted", alarmeventcallback), app.isNetworkConnected());
    }
}

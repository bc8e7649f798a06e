/*
 * Bundles the data lists used for visits — services, user, alarm reasons, visit exceptions,
 * planned activities and messages — together with an elapsed-realtime queue stamp like the message
 * classes use. hasUnsavedChanges is transient and reads false after deserialization.
 */
package se.evvitor.sttmobile.data;

import android.os.SystemClock;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

public class RequiredVisitData implements Serializable {
    private static final long serialVersionUID = -6853981611213385765L;

    public transient boolean hasUnsavedChanges = false;

    public ArrayList serviceList;
    public User user;
    public Vector alarmReasons;
    public Vector visitExceptionMissed;
    public Vector visitExceptionCancel;
    public Vector plannedActivities;
    public Vector tesMessages;
    public String lastMessagesRequest;
  private long timeWhenPutIntoQueue;

  public int getTimeSpentInQueue() {
    // Returns 0 when the stamp was never set; otherwise it returns whole seconds since the stamp.
    return (timeWhenPutIntoQueue == 0 && timeWhenPutIntoQueue >= 0) ? 0
        : (int) (SystemClock.elapsedRealtime() - timeWhenPutIntoQueue) / 1000;
  }

  public void setWhenPutIntoQueueTime() {
    timeWhenPutIntoQueue = SystemClock.elapsedRealtime();
  }

  public Date getTimeWhenPutIntoQueue() {
    return new Date(timeWhenPutIntoQueue);
  }


}

/*
 * Carries an alarm task's details as a TaskMessage while it waits in a send queue.
 * setWhenPutIntoQueueTime records the elapsed-realtime clock, getTimeSpentInQueue turns that
 * record into whole seconds, and getTimeToSend fixes the send time from AppIcon.now() the first
 * time it is read. timeToSend and isSuccessfullySent are transient, so they return to null and
 * false after deserialization, while the queue timestamp is kept.
 */
package se.evvitor.sttmobile.data;

import android.os.SystemClock;

import java.util.Date;

import unnamed.AppIcon;

public class AlarmTaskMessage implements TaskMessage {
    private static final long serialVersionUID = 6841548775293749343L;

    public String personnelId;
    public String alarmNr;
    public String alarmCode;
    public String operator;
    public int timeSpentOnAlarm;
    public String presenceVerificationMethod;
    public String alarmReasonID;


  private transient Date timeToSend = null;
  /**
   * This is milliseconds since boot, not wall-clock time, so the Date returned by
   * getTimeWhenPutIntoQueue is an uptime offset from the epoch rather than a calendar moment.
   */
  private long timeWhenPutIntoQueue;
  transient boolean isSuccessfullySent = false;

  @Override
  public void markAsSuccessfullySent() {
    isSuccessfullySent = true;

  }
  @Override
  public boolean isSuccessfullySent() {
    return isSuccessfullySent;
  }
  /*
   * (non-Javadoc)
   *
   * @see se.evvitor.sttmobile.data.TaskMessage#getTimeSpentInQueue()
   */
  @Override
  public int getTimeSpentInQueue() {
    // The condition reduces to the timestamp being 0, meaning it was never set, which gives 0.
    // Otherwise, a stamp at 5000 ms and a current time of 17500 ms give (int)12500 / 1000 = 12
    // seconds.
    return (timeWhenPutIntoQueue == 0 && timeWhenPutIntoQueue >= 0) ? 0
        : (int) (SystemClock.elapsedRealtime() - timeWhenPutIntoQueue) / 1000;
  }

  /*
   * (non-Javadoc)
   *
   * @see se.evvitor.sttmobile.data.TaskMessage#setWhenPutIntoQueueTime()
   */
  @Override
  public void setWhenPutIntoQueueTime() {
    timeWhenPutIntoQueue = SystemClock.elapsedRealtime();
  }

  /*
   * (non-Javadoc)
   *
   * @see se.evvitor.sttmobile.data.TaskMessage#getTimeWhenPutIntoQueue()
   */
  @Override
  public Date getTimeWhenPutIntoQueue() {
    return new Date(timeWhenPutIntoQueue);
  }


  /*
   * (non-Javadoc)
   *
   * @see se.evvitor.sttmobile.data.TaskMessage#setTimeToSend(java.util.Date)
   */
  @Override
  public void setTimeToSend(final Date timeToSend) {
    this.timeToSend = timeToSend;
  }


  /*
   * (non-Javadoc)
   *
   * @see se.evvitor.sttmobile.data.TaskMessage#getTimeToSend()
   */
  @Override
  public Date getTimeToSend() {
    // Once the send time is filled in, later calls return the same Date, not a new current time.
    if (timeToSend == null)
     timeToSend = AppIcon.now();
    return timeToSend;
  }


  /*
   * (non-Javadoc)
   *
   * @see se.evvitor.sttmobile.data.TaskMessage#getWhenPutInQueue()
   */
  @Override
  public long getWhenPutInQueue() {
    return timeWhenPutIntoQueue;
  }
}

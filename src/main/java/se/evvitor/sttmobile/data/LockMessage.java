/*
 * Records one lock event — unlock, lock or battery change — with its result, battery and
 * temperature data for queued sending. The queue timing uses the same elapsed-realtime stamp,
 * whole-second age and lazily fixed send time as the task message classes.
 */
package se.evvitor.sttmobile.data;

import android.os.SystemClock;

import java.io.Serializable;
import java.util.Date;

import unnamed.AppIcon;

public class LockMessage implements Serializable  {
  private static final long serialVersionUID = -5484152178608469472L;

  public static final int UNLOCK = 0;

  public static final int LOCK = 1;

  public static final int BATTERY_CHANGE = 2;

  public static final int SUCCESS = 0;

  public static final int FAILURE = 1;

  public static final int BATTERY_CODE_GOOD = 0;

  public static final int BATTERY_CODE_LOW = 1;

  public static final int BATTERY_CODE_CRITICAL = 2;


  public String personnelId;

  public String lockAddress;

  public int lockEvent;

  public int lockStatus;

  public String time;
  /**
   * -1 falls outside the declared result and battery codes, which start at 0, so an unset field
   * can be told apart; temprature likewise starts at -100.
   */
  public int resultCode = -1;
  public int batteryStatus;
  public int batteryCode = -1;
  public int currentDraw = -1;
  public int temprature = -100;
  public int warning = 0;

  /**
   * Transient, so after deserialization the send time is chosen again on the next getTimeToSend
   * call.
   */
  private transient Date timeToSend = null;
  private long timeWhenPutIntoQueue;

  public int getTimeSpentInQueue() {
    // A timestamp of 0 means it was never stamped and returns 0; an elapsed 90 500 ms returns 90.
    return (timeWhenPutIntoQueue == 0 && timeWhenPutIntoQueue >= 0) ? 0
        : (int) (SystemClock.elapsedRealtime() - timeWhenPutIntoQueue) / 1000;
  }

  public void setWhenPutIntoQueueTime() {
    timeWhenPutIntoQueue = SystemClock.elapsedRealtime();
  }

  public Date getTimeWhenPutIntoQueue() {
    return new Date(timeWhenPutIntoQueue);
  }


  public void setTimeToSend(final Date timeToSend) {
    this.timeToSend = timeToSend;
  }


  public Date getTimeToSend() {
    if (timeToSend == null)
     timeToSend = AppIcon.now();
    return timeToSend;
  }
}

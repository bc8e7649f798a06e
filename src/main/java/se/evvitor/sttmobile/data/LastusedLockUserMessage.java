/*
 * Pairs a LoggConsumer with the wall-clock time it was queued. The stamp comes from Calendar
 * milliseconds, so getTimeWhenPutIntoQueue returns a real calendar Date; before the stamp is set,
 * it returns the epoch.
 */
package se.evvitor.sttmobile.data;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

import se.evvitor.sttmobile.activity.LoggConsumer;

public class LastusedLockUserMessage implements Serializable {

    private static final long serialVersionUID = 6339400803732027637L;
    public LoggConsumer consumer;
    private long timeWhenPutIntoQueue;

    public void setWhenPutIntoQueueTime() {
        timeWhenPutIntoQueue = Calendar.getInstance().getTimeInMillis();

    }

  public Date getTimeWhenPutIntoQueue() {
    return new Date(timeWhenPutIntoQueue);
  }
}

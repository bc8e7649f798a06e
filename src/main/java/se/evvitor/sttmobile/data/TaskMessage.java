package se.evvitor.sttmobile.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A report that waits in the task message queue until the server has acknowledged it. The queue
 * is stored by serialization.
 */
public interface TaskMessage extends Serializable {

    void markAsSuccessfullySent();

    boolean isSuccessfullySent();

    int getTimeSpentInQueue();

    void setWhenPutIntoQueueTime();

    Date getTimeWhenPutIntoQueue();

    void setTimeToSend(Date timeToSend);

    Date getTimeToSend();

    long getWhenPutInQueue();
}

/*
 * Posts one task message, and its answer drives TaskMessageQueue. An ack deletes the stored copy
 * and a nack keeps it. Every outcome clears the five-second hold-back and the sending flag, then
 * schedules another drain: 500 ms later after an answer, after retryDelay on cancel.
 */
package unnamed;

import se.evvitor.sttmobile.data.TaskMessage;
import se.evvitor.sttmobile.data.VisitTaskMessage;

final class TaskPostCallback extends TaskMessageXml {
    private TaskMessageQueue queue;

    TaskPostCallback(TaskMessageQueue queue, TaskMessage taskMessage) {
        super(taskMessage);
        this.queue = queue;
    }

    @Override
    public final void onAck() {
        queue.lastSendTime = null;
        MessageLog.log("Removing TaskMessage from queue.");
        queue.store.deleteMessage(taskMessage);
        queue.sending = false;
        queue.scheduleSoon();
    }

    @Override
    public final void onNack() {
        // The message was already polled out of the queue and is not put back; its stored copy
        // remains, so it returns only when loadStored reloads storage.
        queue.lastSendTime = null;
        MessageLog.log("Scheduling the TaskMessage for later.");
        queue.sending = false;

        queue.scheduleSoon();
    }

    @Override
    public final void onCancel() {
        queue.lastSendTime = null;
        // Ignore failures, just schedule new try.
        MessageLog.log("ABOrt Scheduling the TaskMessage for later.");
        queue.sending = false;
        queue.scheduleRetry();
    }

    @Override
    public final String toString() {
        if (taskMessage instanceof VisitTaskMessage) {
            return "VisitTaskMessagePost";
        } else {
            return "AlarmTaskMessagePost";
        }
    }
}

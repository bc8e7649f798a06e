/*
 * Posts one task message with the same ack and nack outcomes as TaskPostCallback. Every answer,
 * including cancel, calls sendNext at once instead of scheduling a timer, so one send follows
 * another straight away.
 */
package unnamed;

import se.evvitor.sttmobile.data.TaskMessage;
import se.evvitor.sttmobile.data.VisitTaskMessage;

final class TaskPostNoDelayCallback extends TaskMessageXml {
    private TaskMessageQueue queue;

    TaskPostNoDelayCallback(TaskMessageQueue queue, TaskMessage taskMessage) {
        super(taskMessage);
        this.queue = queue;
    }

    @Override
    public final void onAck() {
        // lastSendTime is cleared before sendNext so its five-second hold-back does not stop the
        // next message from going out right away.
        queue.lastSendTime = null;
        MessageLog.log("Removing TaskMessage from queue.");
        queue.store.deleteMessage(taskMessage);
        queue.sending = false;
        queue.sendNext();
    }

    @Override
    public final void onNack() {
        queue.lastSendTime = null;
        MessageLog.log("Scheduling the TaskMessage for later.");
        queue.sending = false;
        queue.sendNext();
    }

    @Override
    public final void onCancel() {
        queue.lastSendTime = null;
        // Ignore failures, just schedule new try.
        MessageLog.log("ABOrt Scheduling the TaskMessage for later.");
        queue.sending = false;
        queue.sendNext();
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

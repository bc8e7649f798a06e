/*
 * Timer task for the 500 ms reschedule: when the queue is empty and nothing is being sent, it
 * reloads stored task messages, then processes the queue.
 */
package unnamed;

import java.util.TimerTask;

final class ScheduledDrainTask extends TimerTask {
    private TaskMessageQueue queue;

    ScheduledDrainTask(TaskMessageQueue queue) {
        this.queue = queue;
    }

    @Override
    public final void run() {
        if(queue.queue.size() == 0 && !queue.sending) {
    		queue.loadStored();
    	}
        queue.processQueue();
    }
}

package unnamed;

import java.io.File;
import java.util.Date;
import java.util.Iterator;
import java.util.PriorityQueue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import se.evvitor.sttmobile.data.TaskMessage;

/**
 * "Queue" for task messages. Saves and sends task messages to the server.
 */
public final class TaskMessageQueue {
    /**
     * One timer thread runs both drain tasks. Each schedule call cancels the previous task, so at
     * most one is pending.
     */
    private Timer timer = new Timer();
    TaskMessageStorage store = new TaskMessageStorage();
    /**
     * True while a post waits for ack, nack or cancel. The drain tasks reload storage only when
     * this is false and the queue is empty.
     */
    boolean sending = false;
    PriorityQueue queue;
    /**
     * 180000 ms is 3 minutes between long retries.
     */
    private long retryDelay = 180000;
    private TimerTask retryTask;
    private SessionManager app;

    /**
     * The duplicate check walks every entry using TaskMessage.equals. It is synchronized with
     * poll.
     */
    private synchronized boolean addIfAbsent(TaskMessage message, long timeToSend) {
        TaskEntry entry = new TaskEntry(this, message, timeToSend);
        boolean inqueue = false;
        for (Iterator it = queue.iterator(); it.hasNext(); ) {
            TaskEntry inqueueentry = (TaskEntry) it.next();
            if (inqueueentry.getMessage().equals(message)) {
                inqueue = true;
                MessageLog.log("!!!!!task handler found dont add ");
                break;
            }
        }
        if (!inqueue) {
            queue.add(entry);
            return true;
        } else return false;
    }

    /**
     * The PriorityQueue places the returned entry again by its time.
     */
    private synchronized void reinsert(TaskEntry entry) {
        queue.add(entry);
    }

    /**
     * Returns null instead of throwing when the queue is empty.
     */
    private synchronized TaskEntry poll() {
        return (TaskEntry) (queue.isEmpty() ? null : queue.remove());
    }

    /**
     * Time before which no further task is sent. If this is null no task is
     * being held back.
     */
    Date lastSendTime;

    /**
     * Constructor.
     *
     * @param app Currently executing SessionManager.
     */
    public TaskMessageQueue(SessionManager app) {
        this.app = app;
        // Load already waiting messages.
        queue = new PriorityQueue();
        // The queue is rebuilt from storage, so messages saved before a restart are sent again.
        loadStored();    
    }

    /**
     * Enqueues a task message. If this message is already in the queue
     * it isn't added or saved again.
     *
     * @param m
     *        the message to queue
     */
    public final void enqueue(TaskMessage m) {
        if (queue == null) {
            return;
        }
        m.setWhenPutIntoQueueTime();
        // Entries are ordered by enqueue time, not send time. Only newly added messages are
        // written to disk.
        if (addIfAbsent(m, m.getWhenPutInQueue())) {
            store.saveMessage(m);
        }
        processQueue();
    }

    /**
     * Starts processing the task message queue.
     */
    public final void processQueue() {
        MessageLog.log("Checking TaskMessage Queue.");
        MessageLog.log("task message queue size" + queue.size());
        // Any pending drain is cancelled first, so only one stays scheduled after this call.
        cancelScheduled();
        if (app.isLoggedIn()) {
            // TODO: How about we run this method later if lastSendTime is set...
            if (queue.size() > 0 && (lastSendTime == null || lastSendTime.getTime() < AppIcon.now().getTime())) {
                MessageLog.log("Found queued TaskMessage.");
                MessageLog.log("Size of task message queue" + queue.size());
                TaskEntry entry = poll();
                if (entry != null) {
                    TaskMessage taskMessage = entry.getMessage();
                    if (taskMessage != null) {
                        // At most one message is posted per call. A message not yet due is put
                        // back and waits for the next drain.
                        if (taskMessage.getTimeToSend().getTime() <= AppIcon.now().getTime()) {
                            // Hold back further sends for a short while.
                            lastSendTime = AppIcon.addSeconds(AppIcon.now(), 5);
                            sending = true;
                            SessionManager.getDm80Client().sendMessage(new TaskPostCallback(this, taskMessage));
                        } else {
                            MessageLog.log("The TaskMessage was scheduled to be sent later.");
                            reinsert(entry);
                            sending = false;
                        }
                    }
                }
            }
            // Always ends by scheduling a long retry. Callbacks from a post replace it through
            // scheduleSoon or scheduleRetry.
            scheduleRetry();
        }
    }

    /**
     * Schedules a retry fairly soon.
     */
    final void scheduleSoon() {
        cancelScheduled();
        retryTask = new ScheduledDrainTask(this);
        // A 500 ms delay.
        timer.schedule(retryTask, 500);
    }

    /**
     * Schedules a retry after a longer sleep.
     */
    final void scheduleRetry() {
        cancelScheduled();
        retryTask = new RetryDrainTask(this);
        timer.schedule(retryTask, retryDelay);
    }

    public final void resume() {
    	// loadStored clears the queue before refilling it. So it only runs when nothing is queued
    	// and no post is outstanding.
    	if(queue.size()==0 && !sending) {
    		loadStored();
    	}
    	sendNext();
	}

    /**
     * Cancels a queued drain schedule.
     */
    public final void cancelScheduled() {
        if (retryTask != null) {
            retryTask.cancel();
            retryTask = null;
        }
    }

    private void clearStorage() {
        File dir = store.getStorageDir();
        for (String file : dir.list()) {
            try {
                MessageLog.log("Removing all tasks...");
                new File(dir, file).delete();
            } catch (Exception ex) {
                MessageLog.logError("Failed to remove all tasks.", ex);
            }
        }
    }

    public final synchronized void loadStored() {
        Vector stored = store.loadAllMessages();
        int number = stored.size();
        // Cleared first so the queue mirrors storage. Duplicates in storage collapse through
        // addIfAbsent.
        queue.clear();
        MessageLog.log("taskmessages size = " + number);
        if (number > 0) {
            for (int i = 0; i < number; i++) {
                TaskMessage m = (TaskMessage) stored.elementAt(i);
                addIfAbsent(m, m.getWhenPutInQueue());
            }
        }   	   
    }
    
    /**
     * Like processQueue but without the login check or timers. Each post's callback calls this
     * again, so the queue drains back to back.
     */
    void sendNext() {
        MessageLog.log("Checking TaskMessage Queue.");
        // TODO: How about we run this method later if lastSendTime is set...
        if ((queue.size() != 0) && (queue.size() > 0) && (lastSendTime == null || lastSendTime.getTime() < AppIcon.now().getTime())) {
                MessageLog.log("Found queued TaskMessage.");
                MessageLog.log("Size of task message queue" + queue.size());
                TaskEntry entry = poll();
                if (entry != null) {
                    TaskMessage taskMessage = entry.getMessage();
                    if (taskMessage != null) {
                        if (taskMessage.getTimeToSend().getTime() <= AppIcon.now().getTime()) {
                            // Hold back further sends for a short while.
                            lastSendTime = AppIcon.addSeconds(AppIcon.now(), 5);
                            sending = true;
                            SessionManager.getDm80Client().sendMessage(new TaskPostNoDelayCallback(this, taskMessage));
                        } else {
                            MessageLog.log("The TaskMessage was scheduled to be sent later.");
                            reinsert(entry);
                        }
                    }
                }
            }
        }
   
    
    
}

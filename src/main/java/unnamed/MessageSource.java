package unnamed;

import java.util.Iterator;
import java.util.PriorityQueue;

public final class MessageSource
{
    /**
     * The queue is ordered by PendingRequest.compareTo, so the earliest time comes out first.
     * Entries with equal times come out in no defined order.
     */
    public PriorityQueue queue = new PriorityQueue();

    /**
     * Add a new request to the output queue.
     * @param message OutgoingMessage to perform.
     * @param time time of the request; earlier entries are taken first.
     */
    public final synchronized void add(OutgoingMessage message, long time)
    {
        // The entry is built before the duplicate checks but is added only if none of them
        // matches.
        PendingRequest entry = new PendingRequest(this, message, time);
        boolean dontAddData = false;

        // A TaskMessageXml whose computeKey equals a queued one is discarded. The queued entry
        // keeps its place and time. Each check scans the whole queue.
        if (message instanceof TaskMessageXml) {
            Iterator iterator = this.queue.iterator();
            while (iterator.hasNext()) {
                PendingRequest existQueueEntry = (PendingRequest) iterator.next();
                if (((existQueueEntry.message instanceof TaskMessageXml)) && (((TaskMessageXml) existQueueEntry.message).computeKey().equals(((TaskMessageXml) message).computeKey()))) {
                    MessageLog.log("!!!!!taskmessage found dont add in priorityQueue: " + message.toXml());
                    dontAddData = true;
                    break;
                }
            }
        }

        // RegistrationEventMessage follows the same rule: an equal computeKey means the new one is
        // dropped.
        if ((message instanceof RegistrationEventMessage)) {
            Iterator iterator = this.queue.iterator();
            while (iterator.hasNext()) {
                PendingRequest existQueueEntry = (PendingRequest) iterator.next();
                if (((existQueueEntry.message instanceof RegistrationEventMessage)) && (((RegistrationEventMessage) existQueueEntry.message).computeKey().equals(((RegistrationEventMessage) message).computeKey()))) {
                    MessageLog.log("!!!!!RegistrationPost found dont add in priorityQueue: " + message.toXml());
                    dontAddData = true;
                    break;
                }
            }
        }

        // Any queued AuthRequest blocks the new one, whatever its contents.
        if ((message instanceof AuthRequest)) {
            Iterator iterator = this.queue.iterator();
            while (iterator.hasNext()) {
                PendingRequest existQueueEntry = (PendingRequest) iterator.next();


                if (((existQueueEntry.message instanceof AuthRequest))) {
                    MessageLog.log("!!!!!AuthRequiredRequest found dont add in priorityQueue: " + message.toXml());
                    dontAddData = true;
                    break;
                }
            }
        }


        if (!dontAddData) {
            this.queue.add(entry);
            MessageLog.log("priorityQueue addRequest size is:_" + this.queue.size());
        }
    }

    /**
     * Grab the most urgent request.
     * @return most urgent request, or null if nothing to do.
     */
    public final synchronized PendingRequest take() {
        PendingRequest getReq = null;
        PriorityQueue myQueue = this.queue;
        MessageLog.log("priorityQueue getRequest size is:_" + this.queue.size());
        // An empty queue returns null rather than throwing.
        if (myQueue.isEmpty()) {
            getReq = null;
        } else getReq = (PendingRequest) myQueue.remove();
        return getReq;
    }

    /**
     * Get the size of the queue.
     * @return amount of entries in the queue.
     */
    public final int size()
    {
        return queue.isEmpty() ? 0 : queue.size();
    }

    /**
     * Clear the message queue.
     */
    public final synchronized void clear()
    {
        // Unlike add, take and this method, size does not synchronize on the source.
        this.queue.clear();
    }

}

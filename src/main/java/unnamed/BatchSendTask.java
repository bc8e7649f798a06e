/*
 * Sends one batch of queued status messages; when the send finishes or is cancelled it deletes
 * that batch from storage and from the head of the StatusMessageQueue.
 */
package unnamed;

import se.evvitor.sttmobile.data.StatusMessage;

final class BatchSendTask extends StatusMessageRequestList {
    private StatusMessageQueue queue;

    BatchSendTask(StatusMessageQueue queue, StatusMessageXml[] messages) {
        super(messages);
        this.queue = queue;
    }

    @Override
    public final void onSent() {
        if ((queue.queue != null) && (queue.queue.size() > 0)) {
            // Removes up to the queue's batchCount entries from the front, as read when this
            // callback runs, deleting each stored copy first; with batchCount 20 and 5 entries
            // left, the loop stops after 5.
            for (int i = 0; i < queue.batchCount && queue.queue.size() > 0; i++) {
                queue.store.deleteMessage((StatusMessage) queue.queue.get(0));
                queue.queue.remove(0);
            }
        }
    }

    @Override
    public final void onCancel() {
        // Same removal as onSent, but any exception is swallowed.
        try {
            if ((queue.queue != null) && (queue.queue.size() > 0)) {
                for (int i = 0; i < queue.batchCount && queue.queue.size() > 0; i++) {
                    queue.store.deleteMessage((StatusMessage) queue.queue.get(0));
                    queue.queue.remove(0);
                }
            }
        } catch (Exception e) {
        }
    }
}

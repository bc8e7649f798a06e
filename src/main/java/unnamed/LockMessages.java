package unnamed;

import java.util.Vector;

import se.evvitor.sttmobile.data.LockMessage;

/**
 * Queue of lock event messages, posted while the login reply has LockMessageEnabled. Each message
 * is kept in LockMessageStorage until the server acks it; they go out one at a time through the
 * dm80 client.
 */
public final class LockMessages {
    private SessionManager app;
    private LockMessageStorage store = new LockMessageStorage();
    private Vector queue = new Vector();
    /**
     * True while a post waits for its ack, nack or cancel.
     */
    private boolean sending = false;

    public LockMessages(SessionManager app) {
        this.app = app;
        reset();
    }

    /**
     * Stores the message and sends it when logged in.
     */
    public final void add(LockMessage message) {
        message.setWhenPutIntoQueueTime();
        store.saveMessage(message);
        synchronized (this) {
            queue.addElement(message);
        }
        start();
    }

    /**
     * Reloads the queue from storage.
     */
    public final synchronized void reset() {
        queue = store.loadAllMessages();
        sending = false;
    }

    public final void start() {
        if (app.isLoggedIn()) {
            flush();
        }
    }

    /**
     * Posts the first queued message unless a post is still waiting for its reply.
     */
    public final synchronized void flush() {
        if (!sending && !queue.isEmpty()) {
            sending = true;
            SessionManager.getDm80Client().sendMessage(new LockMessagePost(this, (LockMessage) queue.firstElement()));
        }
    }

    /**
     * An acked message is deleted and the next one posted; after a nack, cancel or drop the message
     * stays queued for the next start.
     */
    final synchronized void onReply(LockMessage message, boolean acked) {
        sending = false;
        if (acked && queue.removeElement(message)) {
            store.deleteMessage(message);
            flush();
        }
    }

    static final class LockMessagePost extends CallbackRequest {
        private LockMessages owner;

        LockMessagePost(LockMessages owner, LockMessage message) {
            super(message);
            this.owner = owner;
        }

        @Override
        public final void onAck() {
            owner.onReply(lockMessage, true);
        }

        @Override
        public final void onNack() {
            MessageLog.log("Lock message nacked, kept for later.");
            owner.onReply(lockMessage, false);
        }

        @Override
        public final void onCancel() {
            owner.onReply(lockMessage, false);
        }

        @Override
        public final void onDropped() {
            owner.onReply(lockMessage, false);
        }
    }
}

package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import se.evvitor.sttmobile.visit.VisitController;

/**
 * Polls for new TES messages: schedule posts the next poll, VisitController.clearPendingMessages
 * removes it.
 */
public final class VisitMessageHandler extends Handler implements NewMessagesListener {
    /**
     * Same value as VisitController's REMOVE_PLANNED_ACTIVITY, which clearPendingMessages removes.
     */
    private static final int MSG_POLL = 1;

    private VisitController controller;

    public VisitMessageHandler(VisitController controller) {
        super(Looper.getMainLooper());
        this.controller = controller;
    }

    /**
     * Replaces any pending poll with one after delayMs milliseconds.
     */
    public final void schedule(long delayMs) {
        removeMessages(MSG_POLL);
        sendEmptyMessageDelayed(MSG_POLL, delayMs);
    }

    @Override
    public final void handleMessage(Message msg) {
        if (msg.what == MSG_POLL && controller.appState.isLoggedIn()) {
            MessageLog.log("Polling new messages.");
            controller.requestNewMessages(this);
        }
    }

    @Override
    public final void onRefreshed() {
        MessageLog.log("New messages polled.");
    }

    @Override
    public final void onRefreshFailed() {
        MessageLog.log("Polling new messages failed.");
    }
}

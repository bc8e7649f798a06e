package unnamed;

/**
 * Refreshes the listener's activity. It is posted through runOnUiThread, so the refresh runs on
 * the UI thread.
 */
final class VisitUnlockRunnable2 implements Runnable {
    private VisitUnlockCancelListener2 parent;

    VisitUnlockRunnable2(VisitUnlockCancelListener2 activity) {
        this.parent = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.parent.activity.endVisit(true, false, true);
    }
}

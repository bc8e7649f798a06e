package unnamed;

/**
 * Refreshes the listener's activity. It is posted through runOnUiThread, so the refresh runs on
 * the UI thread.
 */
final class VisitBatteryCriticalEndVisitRunnable implements Runnable {
    private VisitUnlockBatteryCriticalOkListener parent;

    VisitBatteryCriticalEndVisitRunnable(VisitUnlockBatteryCriticalOkListener activity) {
        this.parent = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.parent.activity.endVisit(true, false, true);
    }
}

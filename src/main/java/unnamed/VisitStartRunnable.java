package unnamed;

import se.evvitor.sttmobile.activity.VisitActivity;

public final class VisitStartRunnable implements Runnable {
    private VisitActivity activity;

    public VisitStartRunnable(VisitActivity activity) {
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        // Logs the visit status, then sends the start. Any exception from either step is logged
        // and ends the run.
        try {
            String s = "Start visit " + VisitActivity.getVisit(this.activity).status;
            MessageLog.log(s);
            this.activity.getApp().visitController.saveVisit(VisitActivity.getVisit(this.activity));
        } catch (Exception e) {
            MessageLog.log("Start visit failed: " + e);
        }
    }
}

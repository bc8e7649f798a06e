/*
 * Runs after an unlock succeeds. It starts the visit if it has not started yet, then, outside test
 * mode, shows at most one battery warning, with the bad-battery dialog taking priority over the
 * low-battery one.
 */
package unnamed;

import se.evvitor.sttmobile.activity.VisitActivity;

final class UnlockPostRunnable implements Runnable {
    private boolean badBattery;
    private boolean lowBattery;
    private UnlockCallback owner;

    UnlockPostRunnable(UnlockCallback owner, boolean badBatt, boolean lowBatt) {
        this.owner = owner;
        this.badBattery = badBatt;
        this.lowBattery = lowBatt;
    }

    @Override // java.lang.Runnable
    public final void run() {
        if (!VisitActivity.getVisit(this.owner.activity).started) {
            // Exceptions here are not caught, unlike those in the dialog step below.
            this.owner.activity.startVisit(true);
        }
        boolean testing = VisitActivity.isTestMode(this.owner.activity);
        try {
            if (!testing) {
                if (this.badBattery) {
                    this.owner.activity.showDialog(19);
                } else if (this.lowBattery) {
                    this.owner.activity.showDialog(18);
                }
            }
        } catch (Exception e) {
        }
    }
}

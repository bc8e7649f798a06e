/*
 * Shows the failure outcome of a lock status operation on the UI thread once the progress dialog
 * is closed. Exactly one dialog appears, picked in order: 11 for a bad battery, 10 for a low
 * battery, otherwise 22, 20 or 21 for result code 70, 71 or any other; e.g. code 71 with a good
 * battery gives 20.
 */
package unnamed;

final class LockStatusRunnable implements Runnable {
    private AlarmLockStatusCallback owner;
    private boolean badBattery;
    private boolean lowBattery;
    private int resultCode;

    LockStatusRunnable(final AlarmLockStatusCallback owner, boolean badBattery,
                              boolean lowBattery, int resultCode) {
        this.owner = owner;
        this.badBattery = badBattery;
        this.lowBattery = lowBattery;
        this.resultCode = resultCode;
    }

    @Override
    public final void run() {
        owner.progressDialog.dismiss();

        if (badBattery) {
            owner.activity.showDialog(11);
        } else if (lowBattery) {
            owner.activity.showDialog(10);
        } else {
            if (resultCode == 70) {
                owner.activity
                        .showDialog(22);
            } else if (resultCode == 71) {
                owner.activity.showDialog(20);
            } else {
                owner.activity
                        .showDialog(21);
            }
        }
    }
}

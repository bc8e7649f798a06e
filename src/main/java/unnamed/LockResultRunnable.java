/*
 * Shows the failure outcome of a lock check on the UI thread after closing the progress dialog.
 * Result code 7 shows only dialog 11. Any other code first shows dialog 10 when the battery is
 * low, then 22, 20 or 21 by code; e.g. 70 with a low battery gives 10 and then 22.
 */
package unnamed;

final class LockResultRunnable implements Runnable {

    private AlarmLockCheckCallback owner;
    private int resultCode;
    private boolean lowBattery;

    LockResultRunnable(final AlarmLockCheckCallback owner, int resultCode,
                              boolean lowBattery) {
        this.owner = owner;
        this.resultCode = resultCode;
        this.lowBattery = lowBattery;
    }

    @Override
    public final void run() {
        owner.progressDialog.dismiss();

        if (resultCode == 7) {
            owner.activity.showDialog(11);
        } else {
            if (lowBattery) {
                owner.activity.showDialog(10);
            }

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

/*
 * Posted from LockSearchListener.onSearchCompleted; it only closes that listener's progress dialog
 * and leaves the current lock as it is.
 */
package unnamed;

final class LockSearchFailedRunnable implements Runnable {
    private LockSearchListener owner;

    LockSearchFailedRunnable(final LockSearchListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.progressDialog.dismiss();
    }
}

/*
 * Posted from LockSearchRetryListener.onSearchCompleted; on the UI thread it only closes that
 * listener's progress dialog.
 */
package unnamed;

final class LockSearchRetryFailedRunnable implements Runnable {
    private LockSearchRetryListener owner;

    LockSearchRetryFailedRunnable(final LockSearchRetryListener owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        owner.progressDialog.dismiss();
    }
}

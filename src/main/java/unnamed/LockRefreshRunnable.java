/*
 * Ends the visit with arguments true, false, true, reaching the activity through the success
 * runnable's callback.
 */
package unnamed;

final class LockRefreshRunnable implements Runnable {
    private LockSuccessRunnable owner;

    LockRefreshRunnable(LockSuccessRunnable owner) {
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        this.owner.owner.activity.endVisit(true, false, true);
    }
}

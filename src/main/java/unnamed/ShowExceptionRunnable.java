/*
 * Opens the visit exception screen for a result with request code 1, so its answer returns to the
 * visit activity tagged with that code.
 */
package unnamed;

import android.content.Intent;

import se.evvitor.sttmobile.activity.VisitExceptionActivity;

final class ShowExceptionRunnable implements Runnable {
    private LockSuccessRunnable owner;

    ShowExceptionRunnable(LockSuccessRunnable owner) {
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Intent exceptionIntent = new Intent(this.owner.owner.activity, VisitExceptionActivity.class);
        this.owner.owner.activity.startActivityForResult(exceptionIntent, 1);
    }
}

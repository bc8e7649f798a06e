/*
 * Runs on the UI thread after the visit restore reports an error. It cancels the callback pending
 * on OptionsTeamSelection's static handler, clears both static references, dismisses the
 * selection's progress dialog if it is showing, and finishes the screen with RESULT_CANCELED.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;

import se.evvitor.sttmobile.activity.OptionsTeamSelection;

final class RestoreFailureRunnable
implements Runnable {
    private VisitRestoreCallback callback;

    RestoreFailureRunnable(VisitRestoreCallback visitRestoreCallback) {
        this.callback = visitRestoreCallback;
    }

    @Override
    public final void run() {
        if (OptionsTeamSelection.getHandler() != null) {
            if (OptionsTeamSelection.getRunnable() != null) {
                OptionsTeamSelection.getHandler().removeCallbacks(OptionsTeamSelection.getRunnable());
                // The runnable is cleared only after removeCallbacks, because the reference passed
                // to the handler is read from that same static state.
                OptionsTeamSelection.clearRunnable((Runnable)null);
            }
            OptionsTeamSelection.clearHandler((Handler)null);
        }
        if (this.callback.selection.progressDialog != null && this.callback.selection.progressDialog.isShowing()) {
            try {
                // An exception from dismiss is ignored, so the result is still set and the screen
                // still finishes.
                this.callback.selection.progressDialog.dismiss();
            }
            catch (Exception exception) {}
        }
        this.callback.selection.setResult(Activity.RESULT_CANCELED);
        this.callback.selection.finish();
    }
}

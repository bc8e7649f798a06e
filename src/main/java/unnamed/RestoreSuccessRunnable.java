/*
 * Runs on the UI thread after visits have been restored. It does the same cleanup as the failure
 * path: it removes the pending static handler callback, clears both statics and dismisses the
 * progress dialog if it is showing. It then finishes the selection screen with RESULT_OK.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;

import se.evvitor.sttmobile.activity.OptionsTeamSelection;

final class RestoreSuccessRunnable
implements Runnable {
    private VisitRestoreCallback callback;

    RestoreSuccessRunnable(VisitRestoreCallback visitRestoreCallback) {
        this.callback = visitRestoreCallback;
    }

    @Override
    public final void run() {
        // The handler is checked first because the runnable can only be removed through it. When
        // the handler is null, the runnable reference is left unchanged.
        if (OptionsTeamSelection.getHandler() != null) {
            if (OptionsTeamSelection.getRunnable() != null) {
                OptionsTeamSelection.getHandler().removeCallbacks(OptionsTeamSelection.getRunnable());
                OptionsTeamSelection.clearRunnable((Runnable)null);
            }
            OptionsTeamSelection.clearHandler((Handler)null);
        }
        if (this.callback.selection.progressDialog != null && this.callback.selection.progressDialog.isShowing()) {
            try {
                this.callback.selection.progressDialog.dismiss();
            }
            catch (Exception exception) {}
        }
        this.callback.selection.setResult(Activity.RESULT_OK);
        this.callback.selection.finish();
    }
}

package unnamed;

import se.evvitor.sttmobile.activity.OptionsTeamSelection;
import android.app.Activity;

public final class TeamDataLoadTimeoutRunnable
implements Runnable {
    private OptionsTeamSelection selection;

    public TeamDataLoadTimeoutRunnable(OptionsTeamSelection optionsTeamSelection) {
        this.selection = optionsTeamSelection;
    }

    @Override
    public final void run() {
        // The screen closes with result 0 only while the progress dialog is still showing.
        // Otherwise the run does nothing.
        if (this.selection.progressDialog.isShowing()) {
            this.selection.progressDialog.dismiss();
            this.selection.setResult(Activity.RESULT_CANCELED);
            this.selection.finish();
        }
    }
}

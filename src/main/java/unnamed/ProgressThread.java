package unnamed;

import android.app.ProgressDialog;

import se.evvitor.sttmobile.activity.HomeActivity;

/**
 * Background thread that sends the log mail, then closes the progress dialog.
 */
public final class ProgressThread extends Thread {
    private HomeActivity activity;
    private HomeActivity activity1;
    private ProgressDialog progressDialog;

    public ProgressThread(HomeActivity activity, HomeActivity activity1, ProgressDialog progressDialog) {
        this.activity = activity;
        this.activity1 = activity1;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void run() {
        DiagnosticReport.sendLogMail(this.activity1);
        if (this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
    }
}

/*
 * A background thread that sends the diagnostic log mail using the second activity reference. It
 * then dismisses the progress dialog only if the first activity still reports itself active.
 */
package unnamed;

import android.app.ProgressDialog;

import se.evvitor.sttmobile.activity.LockHomeActivity;

public final class LogoutThread
  extends Thread
{
  private LockHomeActivity activity;
  private LockHomeActivity activity1;
  private ProgressDialog progressDialog;
  
  public LogoutThread(LockHomeActivity activity, LockHomeActivity activity1, ProgressDialog progressDialog)
  {
    this.activity = activity;
    this.activity1 = activity1;
    this.progressDialog = progressDialog;
  }
  
  @Override
  public final void run()
  {
    DiagnosticReport.sendLogMail(this.activity1);
    if (this.activity.isActive) {
      this.progressDialog.dismiss();
    }
  }
}

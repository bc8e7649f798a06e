package unnamed;

import android.app.ProgressDialog;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

/**
 * Thread that runs the log report for the activity and then dismisses the
 * progress dialog.
 */
public final class DismissDialogThread extends Thread
{  
   private LockAdminVisitActivity parentActivity;

   private LockAdminVisitActivity activity;

   private ProgressDialog progressDialog;  

   public DismissDialogThread(LockAdminVisitActivity parentActivity, LockAdminVisitActivity initiator, ProgressDialog progressDialog)
   {
      super();
      activity = initiator;
      this.progressDialog = progressDialog;
   }

   /**
    * Main execution body of this Thread.
    */
   public final void run()
   {
      // The report is sent on this thread and the dialog is dismissed only after it returns; if
      // sending throws, the dialog stays open.
      DiagnosticReport.sendLogMail(activity);
      progressDialog.dismiss();
   }
}

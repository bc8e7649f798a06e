package unnamed;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

/**
* Dismisses the progress dialog when executed by the UI thread, if the activity is resumed and the dialog is showing.
*/
final class LockConfigLoadedDismissTask implements Runnable {
 
 private LockConfigLoader task;
 
 LockConfigLoadedDismissTask(LockConfigLoader task) {
  super();
  this.task = task;
 }
 
 public final void run() {
  // Both checks are needed: dismissDialog throws for a dialog id that was never shown, and dialogs
  // are not touched while paused.
  if (LockAdminVisitActivity.isActivityResumed(task.activity) && LockAdminVisitActivity.getRequestProgressDialog(task.activity).isShowing()) {       
   task.activity.dismissDialog(8);
  }        
 }
}

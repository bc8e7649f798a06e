package unnamed;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

/**
* Shows the progress dialog when executed by the UI thread, if the activity is resumed.
*/
final class ShowProgressDialogTask implements Runnable {
 
 private LockConfigLoader task;
 
 ShowProgressDialogTask(LockConfigLoader task) {
  super();
  this.task = task;
 }
 
 public final void run() {
  // Nothing is shown while the activity is not resumed.
  if (LockAdminVisitActivity.isActivityResumed(task.activity)) {
   task.activity.showDialog(8);
  }
 }
}

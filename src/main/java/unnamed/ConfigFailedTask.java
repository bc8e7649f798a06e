/*
 * Runs on the UI thread when no lock confirmed its configuration. It dismisses dialog 8 if the
 * request progress dialog is showing, then shows dialog 5; both steps happen only while the
 * activity is resumed.
 */
package unnamed;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;

final class ConfigFailedTask implements Runnable {
 
 private LockConfigLoader task;
 
 ConfigFailedTask(LockConfigLoader task) {
  super();
  this.task = task;
 }
 
 @Override
 public final void run() {
  if (LockAdminVisitActivity.getRequestProgressDialog(task.activity).isShowing() && LockAdminVisitActivity.isActivityResumed(task.activity)) {
   task.activity.dismissDialog(8);
  }
  if (LockAdminVisitActivity.isActivityResumed(task.activity)) {       
   task.activity.showDialog(5);
  }        
 }
}

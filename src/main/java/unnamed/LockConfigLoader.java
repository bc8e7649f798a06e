/*
 * Tries each lock in the list, one at a time, until one returns its configuration. For each
 * address it creates the current lock, requests its configuration and blocks until the
 * LockConfigCallback notifies it. Because run waits, running it on the UI thread would keep the
 * posted progress dialog from appearing until it returns.
 */
package unnamed;

import java.util.Date;
import java.util.Vector;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;
import se.evvitor.sttmobile.data.LockInfo;
import se.jalrizo.mobile.lock.Lock;

/**
* Iterates over a list of locks, requesting the configuration from each one
* until a lock answers.
*/
public final class LockConfigLoader implements Runnable {
 final LockAdminVisitActivity activity;

 private Vector lockInfos;

 public LockConfigLoader(LockAdminVisitActivity activity, Vector list) {
  super();
  this.activity = activity;
  this.lockInfos = list;
 }
 
 public final void run() {
  activity.runOnUiThread(new ShowProgressDialogTask(this));
  for (int i = 0; i < lockInfos.size(); i++) {
   LockAdminVisitActivity.setCurrentLock(new Lock(((LockInfo)lockInfos.elementAt(i)).address));
   LockAdminVisitActivity.getCurrentLock().setFromDateTime(new Date());
   // 30L makes the product a long: 30 days is 2,592,000,000 ms, above the int maximum of
   // 2,147,483,647.
   LockAdminVisitActivity.getCurrentLock().setToDateTimeExclusive(new Date(System.currentTimeMillis() + 30L * 24 * 60 * 60 * 1000));
   LockConfigCallback callback = new LockConfigCallback(this);
   
   //Now wait for the completion of the configuration request.
   synchronized(callback) {
    LockAdminVisitActivity.getCurrentLock().requestConfiguration(callback);
    try{
     callback.wait();
    } catch(InterruptedException e) {
     e.printStackTrace();
    }
   }
   if (LockAdminVisitActivity.getConfirmed(activity)) {
    activity.runOnUiThread(new LockConfigLoadedDismissTask(this));
    break;
   }
  }
  if (!LockAdminVisitActivity.getConfirmed(activity)) {
   activity.runOnUiThread(new ConfigFailedTask(this));
  }
 }
}

package unnamed;

import se.evvitor.sttmobile.activity.LockAdminVisitActivity;
import se.jalrizo.mobile.lock.Lock;

/**
* Callback for a lock configuration request.
* On success it stores the retrieved configuration, marks the lock as confirmed,
* wakes the waiting loader and applies the values on the UI thread.
* On failure it clears the confirmed flag and the current lock and wakes the loader.
*/
final class LockConfigCallback implements LockOperationCallback {

 final LockConfigLoader task;

 LockConfigCallback(LockConfigLoader task) {
  this.task = task;
 }
 
 @SuppressWarnings("synthetic-access")
 public final void onSuccess(Lock androidlock) {
  // Configuration is kept both on the current lock and in the activity's static state, which
  // ApplyLockConfigTask reads later.
  LockAdminVisitActivity.getCurrentLock().setLockConfiguration(androidlock.lockConfiguration());
  LockAdminVisitActivity.setLockConfig(androidlock.lockConfiguration());
            
  LockAdminVisitActivity.getCurrentLock().setExtendedLockConfiguration(androidlock.extendedlockConfiguration());
  LockAdminVisitActivity.setExtendedLockConfig(androidlock.extendedlockConfiguration());

  LockAdminVisitActivity.setSharedSettings(androidlock.lockFirmwareVersion());
  LockAdminVisitActivity.getCurrentLock().setDeviceType(LockAdminVisitActivity.getLockConfig().lockType);
  // Must be set before notify, because the loader checks it as soon as it wakes.
  LockAdminVisitActivity.setConfirmed(task.activity, Boolean.valueOf(true));
  synchronized(this) {
   this.notify();
  }
  // The UI update is posted only after the loader has been released.
  task.activity.runOnUiThread(new ApplyLockConfigTask(this, androidlock));
 }

 @SuppressWarnings("synthetic-access")
 public final void onFailure(Lock androidlock, int status) {
  // A false flag makes the loader try the next lock, or report failure after the last one.
  LockAdminVisitActivity.setConfirmed(task.activity, Boolean.valueOf(false));
  LockAdminVisitActivity.setCurrentLock(null);
  synchronized(this) {
   this.notify();
  }
 }      
}

package unnamed;

import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;

import se.evvitor.sttmobile.activity.LockHomeActivity;

/**
 * Clears local data after logout, records the logout time, and resets session state and the server
 * queue.
 */
public final class RemoveDataRunnable
  implements Runnable
{
  private LockHomeActivity activity;
  
  public RemoveDataRunnable(LockHomeActivity paramLockHomeActivity)
  {
    this.activity = paramLockHomeActivity;
  }
  
  @Override
  public final void run()
  {
    // Any exception stops the remaining steps and is logged, so later resets may not happen.
    try
    {
      LockInfoStore localLockInfoStore = new LockInfoStore(this.activity);
      localLockInfoStore.deleteUnprotectedLockInfo();
      PersonInfoStore localPersonInfoStore = new PersonInfoStore(this.activity);
      localPersonInfoStore.deleteAllExceptProtected();
      VisitInfoStorage localVisitStorage2 = new VisitInfoStorage(this.activity);
      // The cutoff is now minus timeToStoreFinishedVisits seconds. For example, 86400 gives a
      // cutoff one day ago.
      Date localDate = new Date(System.currentTimeMillis() - this.activity.getApp().settings.timeToStoreFinishedVisits * 1000);
      localLockInfoStore.deleteUnprotectedLockInfo();
      localPersonInfoStore.deleteAllExceptProtected();
      localVisitStorage2.deleteFinishedVisits();
      localVisitStorage2.deleteOldVisits(localDate);
      localVisitStorage2.deleteFinishedVisits();
      localPersonInfoStore.deleteExpiredDeleted(localDate);
      new NoteInfoStorage(this.activity).deleteOlderThan(localDate);
      MessageLog.log("Removing data ended");
      localLockInfoStore.openDatabase();
      SharedPreferences.Editor localEditor = LockHomeActivity.getPreferences(this.activity).edit();
      // Logout time is stored in epoch milliseconds. commit writes synchronously.
      localEditor.putLong("logoutTime", Calendar.getInstance().getTimeInMillis());
      localEditor.commit();
      RequiredVisitStorage.clearAllStored();
      this.activity.getApp().visitController.stopReminder();
      this.activity.getApp().getConnectionState().getAlarms().clear();
      SettingsStorage.getInstance().clearSessionSettings();
    }
    catch (Exception localException)
    {
      MessageLog.log("Removing data failed: " + localException);
    }
  }
}

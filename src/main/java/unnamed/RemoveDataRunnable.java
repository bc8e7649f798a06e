/*
 * Clears stored data after logout. It removes unprotected lock and person records, finished and
 * old visits, and expired person and note entries. It then records the logout time in the
 * activity's preferences and resets session state held by the app. Visit, person and note cleanup
 * all use one cutoff time computed from the app setting.
 */
package unnamed;

import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;

import se.evvitor.sttmobile.activity.LockHomeActivity;

public final class RemoveDataRunnable
  implements Runnable
{
  private LockHomeActivity activity;
  
  public RemoveDataRunnable(LockHomeActivity activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    // Any exception stops the remaining steps and is logged, so later resets may not happen.
    try
    {
      LockInfoStore lockInfoStore = new LockInfoStore(this.activity);
      lockInfoStore.deleteUnprotectedLockInfo();
      PersonInfoStore personInfoStore = new PersonInfoStore(this.activity);
      personInfoStore.deleteAllExceptProtected();
      VisitInfoStorage visitStorage = new VisitInfoStorage(this.activity);
      // The setting is in seconds and is multiplied by 1000 for milliseconds; for example, 86400
      // places the cutoff one day before now, and entries older than that are removed.
      Date cutoff = new Date(System.currentTimeMillis() - this.activity.getApp().settings.timeToStoreFinishedVisits * 1000);
      lockInfoStore.deleteUnprotectedLockInfo();
      personInfoStore.deleteAllExceptProtected();
      visitStorage.deleteFinishedVisits();
      visitStorage.deleteOldVisits(cutoff);
      visitStorage.deleteFinishedVisits();
      personInfoStore.deleteExpiredDeleted(cutoff);
      new NoteInfoStorage(this.activity).deleteOlderThan(cutoff);
      MessageLog.log("Removing data ended");
      lockInfoStore.openDatabase();
      SharedPreferences.Editor editor = LockHomeActivity.getPreferences(this.activity).edit();
      // The time is stored as milliseconds since the epoch and written synchronously with commit
      // before the in-memory alarm, reminder and session resets run.
      editor.putLong("logoutTime", Calendar.getInstance().getTimeInMillis());
      editor.commit();
      RequiredVisitStorage.clearAllStored();
      this.activity.getApp().visitController.stopReminder();
      this.activity.getApp().getConnectionState().getAlarms().clear();
      SettingsStorage.getInstance().clearSessionSettings();
    }
    catch (Exception e)
    {
      MessageLog.log("Removing data failed: " + e);
    }
  }
}

package unnamed;

import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Date;

import se.evvitor.sttmobile.activity.HomeActivity;

/**
 * Clears local data after logout, records the logout time, and resets session state.
 */
public final class RefreshRunnable implements Runnable {
    private HomeActivity activity;

    public RefreshRunnable(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Any exception stops the remaining steps silently.
        try {
            LockInfoStore lockInfoStore = new LockInfoStore(this.activity);
            lockInfoStore.deleteUnprotectedLockInfo();
            PersonInfoStore personInfoStore = new PersonInfoStore(this.activity);
            personInfoStore.deleteAllExceptProtected();
            VisitInfoStorage visitInfoStorage = new VisitInfoStorage(this.activity);
            Date date = new Date(System.currentTimeMillis() - this.activity.getApp().settings.timeToStoreFinishedVisits * 1000);
            visitInfoStorage.deleteFinishedVisits();
            visitInfoStorage.deleteOldVisits(date);
            personInfoStore.deleteExpiredDeleted(date);
            new VisitStorage(this.activity).deleteVisitsBefore(date);
            new NoteInfoStorage(this.activity).deleteOlderThan(date);
            MessageLog.log("Removing data ended");
            SharedPreferences.Editor editor = this.activity.prefs.edit();
            editor.putLong("logoutTime", Calendar.getInstance().getTimeInMillis());
            editor.commit();
            RequiredVisitStorage.clearAllStored();
            this.activity.getApp().visitController.stopReminder();
            this.activity.getApp().getConnectionState().getAlarms().clear();
            SettingsStorage.getInstance().clearSessionSettings();
        } catch (Exception e) {
        }
    }
}

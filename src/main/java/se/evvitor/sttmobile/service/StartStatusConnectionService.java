/*
 * Sets up two repeating wake-up alarms while a user is logged in on the primary or the secondary
 * side. One starts ConnectionStatusService and the other sends a broadcast. Both alarms are
 * cancelled first, so the mode read from the "logginfile" preferences decides what, if anything,
 * is scheduled again. The helper methods repeat the same preference reads.
 */
package se.evvitor.sttmobile.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.SystemClock;

public class StartStatusConnectionService extends IntentService
{

  public StartStatusConnectionService()
  {
    super("StartStatusConnectionService");
  }

  @Override
  protected void onHandleIntent(Intent intent)
  {
    // A missing mode key counts as mode 300, and a missing file-logging flag counts as false.
    final SharedPreferences logPrefs = getSharedPreferences(LOG_PREFS, MODE_PRIVATE);
    int mailLogPref = logPrefs.getInt(KEY_MAIL_LOG_INTERVAL, LOG_MODE_300);
    boolean logToFile = logPrefs.getBoolean(KEY_PREF_MAIL_LOG, false);
    AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);

    // Nothing is cancelled or scheduled unless at least one login flag is true.
    if (getSharedPreferences(LOG_PREFS,MODE_PRIVATE).getBoolean(KEY_LOGGED_IN_PRIMARY,false)||getSharedPreferences(LOG_PREFS,MODE_PRIVATE).getBoolean(KEY_LOGGED_IN_SECONDARY,false))
    {
      // Request code 0 and equal intents make these match earlier alarms, so cancel removes them
      // and the new schedule replaces them.
      PendingIntent pi = PendingIntent.getService(this, 0, new Intent(this, ConnectionStatusService.class), 0);

      PendingIntent pi1 = PendingIntent.getBroadcast(this, 0, new Intent("com.sttcondigi.com.Mail"), 0);
      am.cancel(pi);
      am.cancel(pi1);
      // Mode 200 always schedules both alarms, while mode 300 needs the file-logging flag. Any
      // other value, 100 included, leaves both alarms cancelled.
      switch (mailLogPref)
      {
        case LOG_MODE_200:
          // ELAPSED_REALTIME_WAKEUP counts time since boot and wakes the device. The status
          // service starts in 15 s and then repeats every 5 min; the broadcast starts in 25 s and
          // then repeats every 2 h.
          am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 15 * 1000, REPEAT_INTERVAL_MS, pi);
          am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 25 * 1000, BROADCAST_INTERVAL_MS, pi1);
          break;
        case LOG_MODE_300:
          if (logToFile)
          {
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 15 * 1000, REPEAT_INTERVAL_MS, pi);
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 25 * 1000, BROADCAST_INTERVAL_MS, pi1);
            final Editor logPrefsEdt = logPrefs.edit();
            logPrefsEdt.putBoolean(KEY_PREF_MAIL_LOG, true);
            // commit writes the preference synchronously on this worker thread.
            logPrefsEdt.commit();
          }
          break;
      }
    }
  }

  /**
   * 1000 * 60 * 5 = 300000 ms, five minutes between status captures.
   */
  private static final int REPEAT_INTERVAL_MS = 1000 * 60 * 5;
  /**
   * 1000 * 60 * 60 * 2 = 7200000 ms, two hours between broadcasts; the product still fits in an
   * int.
   */
  private static final int BROADCAST_INTERVAL_MS = 1000*60*60*2;
  private static final String LOG_PREFS = "logginfile";
  private static final int LOG_MODE_100 = 100;
  private static final int LOG_MODE_200 = 200;
  private static final int LOG_MODE_300 = 300;
  private static final String KEY_MAIL_LOG_INTERVAL = "MailLog";
  private static final String KEY_PREF_MAIL_LOG = "PrefMailLog";
  private static final String KEY_LOGGED_IN_PRIMARY = "loggedinprim";
  private static final String KEY_LOGGED_IN_SECONDARY = "loggedinsec";

  /**
   * The same steps as onHandleIntent: cancel both alarms, then reschedule them according to the
   * mode and the file-logging flag.
   */
  private void scheduleAlarms()
  {
    final SharedPreferences logPrefs = getSharedPreferences(LOG_PREFS, MODE_PRIVATE);
    int mailLogPref = logPrefs.getInt(KEY_MAIL_LOG_INTERVAL, LOG_MODE_300);
    boolean logToFile = logPrefs.getBoolean(KEY_PREF_MAIL_LOG, false);
    AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
    
    if (getSharedPreferences(LOG_PREFS,MODE_PRIVATE).getBoolean(KEY_LOGGED_IN_PRIMARY,false)||getSharedPreferences(LOG_PREFS,MODE_PRIVATE).getBoolean(KEY_LOGGED_IN_SECONDARY,false))
    {
      PendingIntent pi = PendingIntent.getService(this, 0, new Intent(this, ConnectionStatusService.class), 0);

      PendingIntent pi1 = PendingIntent.getBroadcast(this, 0, new Intent("com.sttcondigi.com.Mail"), 0);
      am.cancel(pi);
      am.cancel(pi1);
      switch (mailLogPref)
      {
        case LOG_MODE_200:
          am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 15 * 1000, REPEAT_INTERVAL_MS, pi);
          am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 25 * 1000, BROADCAST_INTERVAL_MS, pi1);
          break;
        case LOG_MODE_300:
          if (logToFile)
          {
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 15 * 1000, REPEAT_INTERVAL_MS, pi);
            am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 25 * 1000, BROADCAST_INTERVAL_MS, pi1);
            final Editor logPrefsEdt = logPrefs.edit();
            logPrefsEdt.putBoolean(KEY_PREF_MAIL_LOG, true);
            logPrefsEdt.commit();
          }
          break;
      }
    }
  }

  /**
   * Read the same login flags that the scheduling condition checks; an absent key reads as false.
   */
  private boolean isLoggedInPrimary()
  {
    return getSharedPreferences(LOG_PREFS,MODE_PRIVATE).getBoolean(KEY_LOGGED_IN_PRIMARY,false);
  }
  
  private boolean isLoggedInSecondary()
  {
    return getSharedPreferences(LOG_PREFS,MODE_PRIVATE).getBoolean(KEY_LOGGED_IN_SECONDARY,false);
  }
}

/*
 * Wakes the device and brings AlarmActivity to the front when an alarm fires. It creates and
 * acquires a wake lock on the shared ApplicationState only when that field is empty. It then
 * queues message 300 on the state's handler ten seconds ahead, the code AlarmWakeLockHandler
 * treats as the release request. Finally it starts the activity from the application context.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.os.PowerManager;

import se.evvitor.sttmobile.ApplicationState;
import se.evvitor.sttmobile.activity.AlarmActivity;

public class AlarmLauncher implements Action {

  private ApplicationState appState;

  public AlarmLauncher(ApplicationState state) {
    this.appState = state;
  }

  @Override
  public final void triggerAlarm() {
    // Reusing an existing lock matters because only the lock stored in this field is ever
    // released, so replacing it would leave the earlier lock held.
    if (this.appState.wakeLock == null) {
      PowerManager powerManager = (PowerManager) this.appState.getSystemService(Context.POWER_SERVICE);
      this.appState.wakeLock = powerManager.newWakeLock(
              PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                      | PowerManager.FULL_WAKE_LOCK
                      | PowerManager.ACQUIRE_CAUSES_WAKEUP, "ALARM");
      this.appState.wakeLock.acquire();
    }

    // Schedule the wake lock release after 10 seconds
    if (ApplicationState.getHandler(this.appState) != null) {
      // Dropping any pending 300 first restarts the ten-second window, so a second alarm within it
      // keeps the screen on for another full ten seconds.
      ApplicationState.getHandler(this.appState).removeMessages(300);
      Message message = ApplicationState.getHandler(this.appState).obtainMessage(300);
      ApplicationState.getHandler(this.appState).sendMessageDelayed(message, 10000L);
    }

    Intent intent = new Intent(this.appState.getApplicationContext(), AlarmActivity.class);
    // NEW_TASK is required to start an activity from the application context, and SINGLE_TOP
    // reuses AlarmActivity if it is already on top.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
    this.appState.getApplicationContext().startActivity(intent);
  }

  public AlarmLauncher() {}
}

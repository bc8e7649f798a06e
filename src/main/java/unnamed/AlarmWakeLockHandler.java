/*
 * Handles message 300 by releasing the alarm wake lock stored on the shared ApplicationState and
 * clearing that field, so the next alarm creates a fresh lock; any exception is logged instead of
 * thrown.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

import se.evvitor.sttmobile.ApplicationState;

public final class AlarmWakeLockHandler extends Handler {

  private ApplicationState appState;

  public AlarmWakeLockHandler(ApplicationState state) {
    appState = state;
  }

  @Override
  public final void handleMessage(Message msg) {
    switch (msg.what) {
      // Delayed release of the alarm wake lock
      case 300:
        if (appState.wakeLock != null) {
          MessageLog.log("MSG_RELEASE_WAKE_LOCK");

          try {
            // The isHeld check avoids calling release on a lock that is no longer held, which
            // WakeLock rejects with an exception.
            if (appState.wakeLock.isHeld()) {
              appState.wakeLock.release();
            }

            appState.wakeLock = null;
          } catch (Exception e) {
            MessageLog.log("exception: " + e);
          }
        }
        break;
    }

    super.handleMessage(msg);
  }
}

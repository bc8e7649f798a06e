/*
 * Closes the alarm activity when its dialog is clicked, whichever button was pressed.
 */
package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.AlarmActivity;

public final class CloseAlarmListener implements DialogInterface.OnClickListener {
      private AlarmActivity activity;

      public CloseAlarmListener(AlarmActivity activity) {
          this.activity = activity;
      }

      @Override
      public final void onClick(DialogInterface d, int w) {activity.finish();}
}

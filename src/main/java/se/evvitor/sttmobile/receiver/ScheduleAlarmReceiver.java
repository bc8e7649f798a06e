/*
 * Turns each broadcast it receives into a "stt.com.senderservice.SCEDULE_ALARM" service start
 * within this app, passing on none of the incoming intent's extras.
 */
package se.evvitor.sttmobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ScheduleAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent("stt.com.senderservice.SCEDULE_ALARM");
        i.setPackage(context.getPackageName());
        context.startService(i);
    }
}

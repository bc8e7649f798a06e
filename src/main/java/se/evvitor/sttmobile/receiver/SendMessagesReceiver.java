/*
 * Logs "message received" through MessageLog, then starts this app's service with the
 * "stt.com.senderservice.SEND_MESSAGE_DATA" action; the incoming intent's data is not passed on.
 */
package se.evvitor.sttmobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.MessageLog;

public class SendMessagesReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MessageLog.log("message received");
        Intent i = new Intent("stt.com.senderservice.SEND_MESSAGE_DATA");
        i.setPackage(context.getPackageName());
        context.startService(i);
    }
}

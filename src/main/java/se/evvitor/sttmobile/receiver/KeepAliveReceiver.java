/*
 * Forwards each broadcast it receives to this app's service as a
 * "stt.com.senderservice.SEND_KEEPALIVE" request, ignoring the contents of the incoming intent.
 */
package se.evvitor.sttmobile.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KeepAliveReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent i = new Intent("stt.com.senderservice.SEND_KEEPALIVE");
        i.setPackage(context.getPackageName());
        context.startService(i);
    }
}

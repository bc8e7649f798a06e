/*
 * Broadcast receiver that starts a new thread running SyncTask to send the visit store's pending
 * data, but only while the network is connected; otherwise the broadcast is ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import se.evvitor.sttmobile.service.SttMobileService;

public final class ConditionalSyncReceiver extends BroadcastReceiver
{
    final SttMobileService service;

    public ConditionalSyncReceiver(SttMobileService sttmobileservice)
    {
        service = sttmobileservice;
    }

    /**
     * The byte parameter is unused and only selects this overload.
     */
    public ConditionalSyncReceiver(SttMobileService sttmobileservice, byte byte0)
    {
        this(sttmobileservice);
    }

    public final void onReceive(Context context, Intent intent)
    {
        if(service.applicationState.appServices.isNetworkConnected())
            (new Thread(new SyncTask(this))).start();
    }
}

/*
 * Broadcast receiver that, on every broadcast, starts a new thread running ServiceCheckTask. That
 * task checks the network itself before sending pending visit data.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import se.evvitor.sttmobile.service.SttMobileService;

public final class ServiceCheckReceiver extends BroadcastReceiver
{
    /**
     * ServiceCheckTask reads this field to reach the service.
     */
    final SttMobileService service;

    public ServiceCheckReceiver(SttMobileService sttmobileservice)
    {
        service = sttmobileservice;
    }

    public ServiceCheckReceiver(SttMobileService sttmobileservice, byte byte0)
    {
        this(sttmobileservice);
    }

    public final void onReceive(Context context, Intent intent)
    {
        (new Thread(new ServiceCheckTask(this))).start();
    }
}

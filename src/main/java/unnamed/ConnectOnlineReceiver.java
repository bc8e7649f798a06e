package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import se.evvitor.sttmobile.service.SttMobileService;

public final class ConnectOnlineReceiver extends BroadcastReceiver
{
    private SttMobileService service;

    public ConnectOnlineReceiver(SttMobileService sttmobileservice)
    {
        service = sttmobileservice;
    }

    public final void onReceive(Context context, Intent intent)
    {
        service.applicationState.appServices.loginOnline();
    }
}

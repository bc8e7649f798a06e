/*
 * Broadcast receiver that, on any broadcast, calls setLoginState(false, false) and then pauses the
 * receiving thread for two seconds.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import se.evvitor.sttmobile.service.SttMobileService;

public final class DelayedResetReceiver extends BroadcastReceiver
{
    private SttMobileService service;

    public DelayedResetReceiver(SttMobileService sttmobileservice)
    {
        service = sttmobileservice;
    }

    public DelayedResetReceiver(SttMobileService sttmobileservice, byte byte0)
    {
        this(sttmobileservice);
    }

    public final void onReceive(Context context, Intent intent)
    {
        service.applicationState.appServices.setLoginState(false, false);
        try
        {
            // The pause runs on the thread that delivers the broadcast; an interruption is only
            // printed, and the method returns.
            Thread.sleep(2000L);
        }
        catch(InterruptedException interruptedexception)
        {
            interruptedexception.printStackTrace();
        }
    }
}

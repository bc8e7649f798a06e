/*
 * Broadcast receiver that records when the screen turns off and on, storing
 * SystemClock.elapsedRealtime through SessionManager's setters; other actions are ignored.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import se.evvitor.sttmobile.service.SttMobileService;

public final class ScreenStateReceiver extends BroadcastReceiver
{
    private SttMobileService service;

    public ScreenStateReceiver(SttMobileService sttmobileservice)
    {
        service = sttmobileservice;
    }

    public ScreenStateReceiver(SttMobileService sttmobileservice, byte byte0)
    {
        this(sttmobileservice);
    }

    public final void onReceive(Context context, Intent intent)
    {
        // elapsedRealtime counts from boot, including deep sleep, so the stored times are not
        // affected by changes to the wall clock.
        if(intent.getAction().equals("android.intent.action.SCREEN_OFF"))
            SessionManager.setOffTime(SystemClock.elapsedRealtime());
        else
        if(intent.getAction().equals("android.intent.action.SCREEN_ON"))
            SessionManager.setOnTime(SystemClock.elapsedRealtime());
    }
}

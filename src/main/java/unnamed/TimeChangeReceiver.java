/*
 * Broadcast receiver that tracks manual clock or time zone changes. If the database is ready and
 * automatic time is off, it marks the time as changed. If the database is not ready, it clears the
 * mark.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import se.evvitor.sttmobile.service.SttMobileService;

public final class TimeChangeReceiver extends BroadcastReceiver
{
    private SttMobileService service;

    public TimeChangeReceiver(SttMobileService sttmobileservice)
    {
        service = sttmobileservice;
    }

    public TimeChangeReceiver(SttMobileService sttmobileservice, byte byte0)
    {
        this(sttmobileservice);
    }

    public final void onReceive(Context context, Intent intent)
    {
        int autoTime;
        // From API 17 auto_time is in Settings.Global; older versions read it from
        // Settings.System, and 0 is used when the setting is absent.
        if(Build.VERSION.SDK_INT >= 17)
            autoTime = Settings.Global.getInt(service.getContentResolver(), "auto_time", 0);
        else
            autoTime = Settings.System.getInt(service.getContentResolver(), "auto_time", 0);
        String action = intent.getAction();
        if(action.equals("android.intent.action.TIME_SET") || action.equals("android.intent.action.TIMEZONE_CHANGED"))
            if(service.applicationState.appServices.isDatabaseReady())
            {
                // With automatic time on, a ready database leaves the mark unchanged.
                if(autoTime == 0)
                    service.applicationState.appServices.setTimeChanged(true);
            } else
            {
                service.applicationState.appServices.setTimeChanged(false);
            }
    }
}

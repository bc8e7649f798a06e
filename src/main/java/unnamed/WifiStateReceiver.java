/*
 * Broadcast receiver for Wi-Fi state changes. It acts when Wi-Fi becomes connected while mobile
 * data is not. If internet was marked down, it reloads the session. Otherwise, when no link is
 * online, it resends each link that the preferences mark as logged in but that is not enabled.
 */
package unnamed;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import se.evvitor.sttmobile.service.SttMobileService;

public final class WifiStateReceiver extends BroadcastReceiver
{
    private SttMobileService service;

    public WifiStateReceiver(SttMobileService sttMobileService)
    {
    	service = sttMobileService;
    }

    public WifiStateReceiver(SttMobileService sttMobileService, byte byte0)
    {
        this(sttMobileService);
    }

    public final void onReceive(Context context, Intent intent)
    {
        // Supplicant connection changes are received but cause no action.
        if(intent.getAction().equals("android.net.wifi.supplicant.CONNECTION_CHANGE"))
        {
            if(intent.getBooleanExtra("connected", false));
        } else
        if(intent.getAction().equals("android.net.wifi.STATE_CHANGE"))
        {
            // The networkInfo extra of a STATE_CHANGE broadcast describes the Wi-Fi network.
            NetworkInfo wifiInfo = (NetworkInfo)intent.getParcelableExtra("networkInfo");
            if(wifiInfo.isConnected())
            {
                ConnectivityManager connman = (ConnectivityManager)service.getSystemService(Service.CONNECTIVITY_SERVICE);
                NetworkInfo netinf = connman.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // A null mobile NetworkInfo, as on devices without mobile data support, skips
                // recovery entirely.
                if(netinf != null && !netinf.isConnected())
                    if(!service.applicationState.appServices.internetConnected)
                        service.applicationState.appServices.reloadSession();
                    else
                    if(!SessionManager.getDm80Client().isAnyOnline())
                    {
                        // Primary and secondary are checked separately, so both may be resent for
                        // one broadcast; unlike the mobile-data path, no lock refresh follows.
                        if(service.applicationState.appServices.isPrimaryLoggedInPref() && !SessionManager.getDm80Client().isPrimaryEnabled())
                            SessionManager.getDm80Client().resendPrimary();
                        if(service.applicationState.appServices.isSecondaryLoggedInPref() && !SessionManager.getDm80Client().isSecondaryEnabled())
                            SessionManager.getDm80Client().resendSecondary();
                    }
            }
        }
    }
}

/*
 * Reacts to mobile data connection changes. In alarm mode, once data is connected, it restores the
 * session or resends the connection client's primary and secondary links. When data drops and
 * Wi-Fi is not connected, it clears the internet flag and may restart connections.
 */
package unnamed;

import android.app.Service;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;

import se.evvitor.sttmobile.service.SttMobileService;

public final class DataConnectionListener extends PhoneStateListener
{

    private SttMobileService service;

    public DataConnectionListener(SttMobileService sttMobileService)
    {
        service = sttMobileService;
    }

    public DataConnectionListener(SttMobileService sttmobileservice, byte byte0)
    {
        this(sttmobileservice);
    }

    public final void onDataConnectionStateChanged(int state, int networkType)
    {
        switch (state)
        {
        default:
        // Connecting (1), suspended (3) and unknown states need no action.
        case 1:
        case 3:
            break;

        // Data connected, in alarm mode: without internet the session is reloaded. With internet
        // but no link online, each link that the preferences mark as logged in but that is not
        // enabled is resent.
        case 2:
            if(service.applicationState.appServices.settings.isAlarmMode())
                if(!service.applicationState.appServices.internetConnected)
                {
                    service.applicationState.appServices.reloadSession();
                    service.applicationState.appServices.refreshLockState();
                } else
                if(!SessionManager.getDm80Client().isAnyOnline())
                {
                    if(service.applicationState.appServices.isPrimaryLoggedInPref() && !SessionManager.getDm80Client().isPrimaryEnabled())
                    {
                        MessageLog.log("*****************************connect************************");
                        SessionManager.getDm80Client().resendPrimary();
                        // Each resend is followed by a lock state refresh, so the lock reflects
                        // the new link state.
                        service.applicationState.appServices.refreshLockState();
                    }
                    if(service.applicationState.appServices.isSecondaryLoggedInPref() && !SessionManager.getDm80Client().isSecondaryEnabled())
                    {
                        SessionManager.getDm80Client().resendSecondary();
                        service.applicationState.appServices.refreshLockState();
                    }
                }
            break;
        // Data disconnected: the internet flag is cleared only when Wi-Fi is not connected, since
        // Wi-Fi may still carry traffic.
        case 0:
            ConnectivityManager connman = (ConnectivityManager)service.getSystemService(Service.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connman.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(!wifiInfo.isConnected())
            {
                service.applicationState.appServices.internetConnected = false;
                // Connections are restarted only in alarm mode while some link still reports
                // online.
                if(service.applicationState.appServices.settings.isAlarmMode() && SessionManager.getDm80Client().isAnyOnline())
                    SessionManager.getDm80Client().startConnections();
            }
            break;
        }
    }
}

package unnamed;

import android.app.Service;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.PhoneStateListener;

import se.evvitor.sttmobile.service.SttMobileService;

public final class DataConnectionListener extends PhoneStateListener
{

    private SttMobileService service;

    private DataConnectionListener(SttMobileService sttMobileService)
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
        case 1:
        case 3:
            break;

        case 2:
            if(service.state.session.settings.isAlarmMode())
                if(!service.state.session.internetConnected)
                {
                    service.state.session.reloadSession();
                    service.state.session.refreshLockState();
                } else
                if(!SessionManager.getDm80Client().isAnyOnline())
                {
                    if(service.state.session.isPrimaryLoggedInPref() && !SessionManager.getDm80Client().isPrimaryEnabled())
                    {
                        MessageLog.log("*****************************connect************************");
                        SessionManager.getDm80Client().resendPrimary();
                        service.state.session.refreshLockState();
                    }
                    if(service.state.session.isSecondaryLoggedInPref() && !SessionManager.getDm80Client().isSecondaryEnabled())
                    {
                        SessionManager.getDm80Client().resendSecondary();
                        service.state.session.refreshLockState();
                    }
                }
            break;
        case 0:
            ConnectivityManager connman = (ConnectivityManager)service.getSystemService(Service.CONNECTIVITY_SERVICE);
            NetworkInfo wifiInfo = connman.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if(!wifiInfo.isConnected())
            {
                service.state.session.internetConnected = false;
                if(service.state.session.settings.isAlarmMode() && SessionManager.getDm80Client().isAnyOnline())
                    SessionManager.getDm80Client().startConnections();
            }
            break;
        }
    }
}

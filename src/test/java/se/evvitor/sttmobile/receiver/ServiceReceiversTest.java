package se.evvitor.sttmobile.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import se.evvitor.sttmobile.TestServers;
import se.evvitor.sttmobile.WithSampleServers;
import se.evvitor.sttmobile.service.SttMobileService;
import unnamed.SessionManager;

/** The receivers the running service registers: screen, time, shutdown and Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class ServiceReceiversTest extends WithSampleServers {
    @Test
    public void serviceReceiversFollowScreenTimeWifiAndShutdown() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        servers.login();
        SttMobileService service = Robolectric.buildService(SttMobileService.class).create().get();
        SessionManager session = TestServers.session();

        SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + 5000);
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertEquals(SystemClock.elapsedRealtime(), SessionManager.getOffTime());
        SystemClock.setCurrentTimeMillis(SystemClock.elapsedRealtime() + 5000);
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertEquals(SystemClock.elapsedRealtime(), SessionManager.getOnTime());

        // Manual clock, no visit going on: nothing to flag.
        Settings.Global.putInt(app.getContentResolver(), "auto_time", 0);
        session.setTimeChanged(true);
        broadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        assertFalse(session.isTimeChanged());

        // Wi-Fi comes up after the phone was offline: the session logs in again.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        for (Context c : new Context[] {app, service}) {
            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
            shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true,
                    NetworkInfo.State.DISCONNECTED));
        }
        session.internetConnected = false;
        int requests = servers.dm80.received("RequestData").size();
        broadcast(new Intent("android.net.wifi.STATE_CHANGE").putExtra("networkInfo", wifi));
        assertTrue(session.internetConnected);
        assertEquals(2, servers.dm80.awaitReceived("MELoginRequest", 2, 15000).size());
        servers.dm80.awaitReceived("RequestData", requests + 1, 15000); // the new login was accepted

        broadcast(new Intent(Intent.ACTION_SHUTDOWN));
        assertFalse(app.getSharedPreferences("logginfile", 0).getBoolean("loggedinprim", true));
        assertFalse(app.getSharedPreferences("logginfile", 0).getBoolean("loggedinsec", true));
    }

    private static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }
}

package se.evvitor.sttmobile.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {

    @Test
    public void bootClearsLoginFlagsAndStartsTheService() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences("logginfile", Context.MODE_PRIVATE);
        prefs.edit().putBoolean("loggedinprim", true).putBoolean("loggedinsec", true).commit();

        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));

        assertFalse(prefs.getBoolean("loggedinprim", true));
        assertFalse(prefs.getBoolean("loggedinsec", true));
        assertEquals("stt.com.service.START", Shadows.shadowOf(app).getNextStartedService().getAction());
    }
}

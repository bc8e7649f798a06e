package se.evvitor.sttmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.evvitor.sttmobile.TestServers;
import se.evvitor.sttmobile.WithTestServers;
import unnamed.PasswordDialog;

@RunWith(RobolectricTestRunner.class)
public class PasswordDialogTest extends WithTestServers {
    @Test
    public void afterTheScreenWasOffLongerThanTheTimeoutThePinUnlocksOrCancelLogsOut() throws Exception {
        servers = TestServers.start(TestServers.sampleDataWith("<PINCodeEnabled>false</PINCodeEnabled>",
                "<PINCodeEnabled>true</PINCodeEnabled>"));
        ActivityController<? extends android.app.Activity> home = servers.login();
        TestServers.runStartedServices();

        assertNull("locked before the timeout", screenOffFor(home, 20));

        Dialog pin = screenOffFor(home, 31);
        assertTrue("no PIN asked", pin != null);
        enterPin(pin, "wrong");
        assertTrue(pin.isShowing());
        assertEquals(home.get().getText(2131165224).toString(), ShadowToast.getTextOfLatestToast());
        enterPin(pin, TestServers.PASSWORD);
        assertFalse(pin.isShowing());
        assertTrue(TestServers.session().isLoggedIn());

        pin = screenOffFor(home, 31);
        pin.findViewById(2131427556).performClick();
        servers.awaitDm80("MELogoutMessage", 1);
        TestServers.waitFor("the home screen to close", () -> home.get().isFinishing(), 10000);
        assertFalse(TestServers.session().isLoggedIn());
    }

    /** The screen goes off for that many seconds and on again; the home screen comes back. */
    private static Dialog screenOffFor(ActivityController<? extends android.app.Activity> home, int seconds) {
        Application app = RuntimeEnvironment.getApplication();
        home.pause();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        home.resume();
        Dialog shown = ShadowDialog.getLatestDialog();
        return shown instanceof PasswordDialog && shown.isShowing() ? shown : null;
    }

    private static void enterPin(Dialog pin, String text) {
        ((EditText) pin.findViewById(2131427555)).setText(text);
        pin.findViewById(2131427466).performClick();
    }
}

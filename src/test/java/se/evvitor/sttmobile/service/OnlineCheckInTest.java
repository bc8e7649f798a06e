package se.evvitor.sttmobile.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import se.evvitor.sttmobile.TestServers;
import se.evvitor.sttmobile.WithTestServers;
import se.evvitor.sttmobile.activity.HomeActivity;
import unnamed.LockInfoStore;
import unnamed.PersonInfoStore;
import unnamed.SessionManager;
import unnamed.SocketClient;

/** The online check-in at login, its answer applied, and the repeat after the interval it gives. */
@RunWith(RobolectricTestRunner.class)
public class OnlineCheckInTest extends WithTestServers {
    private static final String SETTINGS = "<EraseData>false</EraseData>";

    private static final String CHECK_IN = "com.sttcondigi.com.ConnectOnlineReceiver";

    /** The app's alarm for that action, or null while none is set. */
    private static ScheduledAlarm alarmFor(String action) {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            if (action.equals(shadowOf(a.operation).getSavedIntent().getAction())) {
                return a;
            }
        }
        return null;
    }

    /**
     * An answer has been handled: the next check-in is set anew (every answer sets it, after what
     * else it applies), and the online connection's reader thread has ended after the close that
     * follows each answer. A check-in fired before then could be dropped with the closing
     * connection, or closed by the old reader when it reads its closed stream.
     */
    private static boolean answered(ScheduledAlarm before) {
        ScheduledAlarm next = alarmFor(CHECK_IN);
        if (next == null || next == before) {
            return false;
        }
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (frame.getClassName().equals(SocketClient.class.getName()) && frame.getMethodName().equals("run")) {
                    return false;
                }
            }
        }
        return true;
    }

    private static int count(Cursor c) {
        try {
            return c == null ? 0 : c.getCount();
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    @Test
    public void checkInAppliesTheAnswerAndRepeatsWithTheWipe() throws Exception {
        servers = TestServers.start(TestServers.sampleDataWith(SETTINGS,
                SETTINGS + "<MessageToUser>Update tonight</MessageToUser><EnabelLogMail>Enable</EnabelLogMail>"));
        Context app = RuntimeEnvironment.getApplication();
        servers.login();
        TestServers.runStartedServices(); // SttMobileService, started by the app, registers the receivers
        SessionManager session = TestServers.session();

        TestServers.waitFor("the check-in", () -> servers.online.received("MEOnlineLoginRequest").size() == 1, 20000);
        assertEquals(TestServers.PHONE, servers.online.received("MEOnlineLoginRequest").get(0)
                .getElementsByTagName("MENumber").item(0).getTextContent());
        TestServers.waitFor("the answer applied", () -> answered(null), 20000);
        assertEquals("Update tonight", session.settings.messageToUser);
        // log mail on although the login's EnableLogMail is false: the two-hourly mail alarm runs
        assertEquals(7200000, alarmFor("com.sttcondigi.com.Mail").getIntervalMs());
        // the next check-in after SendTimeToOnline (3600 s)
        ScheduledAlarm first = alarmFor(CHECK_IN);
        long next = first.getTriggerAtMs() - SystemClock.elapsedRealtime();
        assertTrue("next check-in in " + next + " ms", next > 3590000 && next <= 3600000);

        // the next answer (after the login's own app URL and version) gives the update and asks for the wipe
        assertEquals(2, count(new PersonInfoStore(app).queryAllOrderedByName()));
        assertTrue(count(new LockInfoStore(app).queryAllLockInfo()) > 0);
        servers.restartOnline(TestServers.sampleDataWith(SETTINGS, "<EraseData>true</EraseData>"
                + "<ApplicationURL>http://host.example/apk/</ApplicationURL><ApplicationVersion>3.11.17</ApplicationVersion>"));
        fireCheckIn();
        TestServers.waitFor("the repeated check-in", () -> servers.online.received("MEOnlineLoginRequest").size() == 1, 20000);
        TestServers.waitFor("its answer applied", () -> answered(first), 20000);
        TestServers.awaitStarted(i -> i.getComponent() != null && HomeActivity.class.getName().equals(i.getComponent().getClassName()), 20000);
        assertEquals(0, count(new PersonInfoStore(app).queryAllOrderedByName()));
        assertEquals(0, count(new LockInfoStore(app).queryAllLockInfo()));
        assertEquals("http://host.example/apk/", session.settings.requiredAppUrl);
        assertEquals("3.11.17", session.settings.requiredAppVersion);
        assertFalse(session.isLoggedIn());
    }

    /**
     * Only the check-in's alarm goes off: the status uploads of the other alarms share the online
     * connection, whose close after an answer drops what else was queued.
     */
    private static void fireCheckIn() throws Exception {
        alarmFor(CHECK_IN).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void checkInGoesOnAfterARefusal() throws Exception {
        servers = TestServers.start();
        servers.login();
        TestServers.runStartedServices();
        TestServers.waitFor("the accepted check-in", () -> servers.online.received("MEOnlineLoginRequest").size() == 1
                && answered(null), 20000);
        // the phone number unknown to the online server: refused, and the next check-in is set again
        ScheduledAlarm accepted = alarmFor(CHECK_IN);
        servers.restartOnline(TestServers.sampleDataWith("phone=\"" + TestServers.PHONE, "phone=\"0709999999"));
        fireCheckIn();
        TestServers.waitFor("the refusal handled", () -> servers.online.received("MEOnlineLoginRequest").size() == 1
                && answered(accepted), 20000);
        ScheduledAlarm refused = alarmFor(CHECK_IN);
        servers.restartOnline(TestServers.SAMPLE_DATA);
        fireCheckIn();
        TestServers.waitFor("the check-in after the refusal", () -> servers.online.received("MEOnlineLoginRequest").size() == 1
                && answered(refused), 20000);
    }
}

package se.evvitor.sttmobile.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.w3c.dom.Element;

import se.evvitor.sttmobile.TestServers;
import se.evvitor.sttmobile.WithTestServers;
import se.evvitor.sttmobile.data.StatusMessage;
import unnamed.StatusMessageStorage;

/** Phone status reports with log mail on: snapshots every 10 minutes, sent in batches to the online server. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionStatusServiceTest extends WithTestServers {
    @Before
    public void startServers() throws Exception {
        servers = TestServers.start(TestServers.sampleDataWith("<EnableLogMail>false</EnableLogMail>",
                "<EnableLogMail>true</EnableLogMail>"));
        servers.login();
        // the service the app starts at launch (it registers the Mail and Online receivers)
        Robolectric.buildService(SttMobileService.class).create();
    }

    /** The repeating alarm the login set for this action or service, fired as the system would. */
    private static ScheduledAlarm alarm(long interval, Intent target) {
        AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
            Intent saved = shadowOf(a.operation).getSavedIntent();
            if (a.getIntervalMs() == interval && saved.filterEquals(target)) {
                return a;
            }
        }
        throw new AssertionError("no alarm every " + interval + " ms for " + target);
    }

    private List<Element> statusBatches(int count) {
        TestServers.waitFor(count + " status batches", () -> servers.online.received("StatusMessageRequestList").size() >= count, 20000);
        return servers.online.received("StatusMessageRequestList");
    }

    @Test
    public void statusSnapshotsReachTheOnlineServer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        alarm(600000, new Intent(app, ConnectionStatusService.class));
        ConnectionStatusService status = Robolectric.buildService(ConnectionStatusService.class).create().get();
        status.onStartCommand(new Intent(app, ConnectionStatusService.class), 0, 1);
        TestServers.waitFor("the stored snapshot", () -> new StatusMessageStorage().loadAllMessages().size() == 1, 10000);

        // the two-hourly Mail broadcast uploads them
        alarm(7200000, new Intent("com.sttcondigi.com.Mail")).operation.send();
        Element batch = statusBatches(1).get(0);
        assertEquals(1, batch.getElementsByTagName("StatusMessage").getLength());
        assertEquals(TestServers.PHONE, batch.getElementsByTagName("PhoneNumber").item(0).getTextContent());
        assertEquals(servers.dm80Address(), batch.getElementsByTagName("DM80_1").item(0).getTextContent());
    }

    @Test
    public void aBatchHoldsAtMostTwentyMessages() throws Exception {
        for (int i = 0; i < 25; i++) {
            TestServers.session().getVisitStore().enqueue(new StatusMessage());
            SystemClock.sleep(1); // each message is stored under its own time
        }
        // the Online broadcast (ConditionalSyncReceiver) sends what is pending
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.sttcondigi.com.Online"));
        assertEquals(20, statusBatches(1).get(0).getElementsByTagName("StatusMessage").getLength());
        // the server's answer removes the sent twenty; the next broadcast sends the other five
        TestServers.waitFor("the sent messages removed", () -> new StatusMessageStorage().loadAllMessages().size() == 5, 20000);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.sttcondigi.com.Online"));
        assertEquals(5, statusBatches(2).get(1).getElementsByTagName("StatusMessage").getLength());
    }
}

package se.evvitor.sttmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.evvitor.sttmobile.TestServers.text;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.w3c.dom.Element;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.TestServers;
import se.evvitor.sttmobile.WithSampleServers;
import unnamed.ConnectionManager;
import unnamed.RegistrationStorage;
import unnamed.SessionManager;

/**
 * Work time, personnel activity, history, tag registration and the clock flag against
 * the server replacement, then rules they rest on (registration queue order, start click modes).
 */
@RunWith(RobolectricTestRunner.class)
public class WorkTimeAndHistoryTest extends WithSampleServers {
    @Test
    public void workTimeStartAndStopAreRegisteredAndKeptAcrossARestart() throws Exception {
        HomeActivity home = (HomeActivity) servers.login().get();
        TestServers.pickMenuItem(home, R.id.m_notes, R.string.timestampMenu);
        TimeStampActivity stamp = TestServers.startedScreen(TimeStampActivity.class);
        stamp.findViewById(R.id.startButton).performClick();
        Element start = servers.awaitDm80("Registration", 1).get(0);
        assertEquals("WORK_START", text(start, "EventType"));
        assertEquals("2001", text(start, "PersonnelID"));
        assertEquals("T1", text(start, "TeamID"));
        // the ack reached the app: the start leaves the phone's store (unacknowledged, it is sent again after the restart)
        RegistrationStorage stored = new RegistrationStorage(stamp);
        TestServers.waitFor("the start acknowledged", () -> stored.loadRegistration() == null, 20000);

        // after a restart (only what the app stored is kept) and a new login the screen still shows
        // work going on, and stop sends the stored start
        servers.stop();
        servers = TestServers.start();
        servers.login();
        TimeStampActivity again = Robolectric.buildActivity(TimeStampActivity.class).setup().get();
        assertFalse(again.findViewById(R.id.startButton).isEnabled());
        assertTrue(again.findViewById(R.id.stopButton).isEnabled());
        again.findViewById(R.id.stopButton).performClick();
        Element stop = servers.awaitDm80("Registration", 1).get(0);
        assertEquals("WORK_STOP", text(stop, "EventType"));
        assertEquals(text(start, "StartTime"), text(stop, "StartTime"));
        assertFalse(text(stop, "StopTime").isEmpty());
    }

    @Test
    public void aPersonnelActivityStartsAndStops() throws Exception {
        HomeActivity home = (HomeActivity) servers.login().get();
        PersonalActivity activity = Robolectric.buildActivity(PersonalActivity.class,
                TestServers.clickRow(home.getListView(), "Team meeting")).setup().get();
        activity.findViewById(R.id.action_button).performClick();
        Element start = servers.awaitDm80("Registration", 1).get(0);
        assertEquals("ACT_START", text(start, "EventType"));
        assertEquals("A1", text(start, "ActivityID"));
        assertEquals("1", text(start, "InstanceID"));

        activity.findViewById(R.id.action_button).performClick();
        Element stop = servers.awaitDm80("Registration", 2).get(1);
        assertEquals("ACT_STOP", text(stop, "EventType"));
        assertEquals("A1", text(stop, "ActivityID"));
        assertEquals(text(start, "StartTime"), text(stop, "StartTime"));
        assertTrue(activity.isFinishing());
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertFalse(TestServers.rows(home.getListView()).toString().contains("Team meeting"));
    }

    @Test
    public void theHistoryShowsFinishedVisitsAndCommonVisits() throws Exception {
        servers.stop();
        servers = TestServers.start(TestServers.sampleDataWith("<EnableSharedVisit>false", "<EnableSharedVisit>true",
                "text=\"Shower\" type=\"1\"", "text=\"Shower\" type=\"SoL\""));
        HomeActivity home = (HomeActivity) servers.login().get();
        VisitActivity visit = Robolectric.buildActivity(VisitActivity.class,
                TestServers.clickRow(home.getListView(), "David Ek")).setup().get();
        visit.findViewById(R.id.visit_view_end).performClick();
        servers.awaitDm80("TaskMessage", 1);
        visit.findViewById(R.id.visit_view_end).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        servers.awaitDm80("TaskMessage", 3);

        // a common visit for two consumers with a shower
        TestServers.pickMenuItem(home, R.id.m_notes, R.string.menuCommonVisit);
        CommonVisitActivity common = TestServers.startedScreen(CommonVisitActivity.class);
        ListView consumers = (ListView) common.findViewById(R.id.consumer_list);
        shadowOf(consumers).populateItems();
        TestServers.clickRow(consumers, "Bertil Berg");
        TestServers.clickRow(consumers, "Cecilia Dahl");
        ExpandableListView services = (ExpandableListView) common.findViewById(R.id.CheckedServiceList);
        services.getExpandableListAdapter().getChildView(0, 0, false, null, services)
                .findViewById(R.id.servicelistitem_checkbox).performClick();
        common.findViewById(R.id.cvAtivityStartEnd).performClick();
        common.findViewById(R.id.cvAtivityStartEnd).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        servers.awaitDm80("TaskMessage", 9);

        TestServers.pickMenuItem(home, R.id.m_notes, R.string.historyMenu);
        HistoryActivity history = TestServers.startedScreen(HistoryActivity.class);
        FinishedVisitActivity finished = Robolectric.buildActivity(FinishedVisitActivity.class,
                TestServers.clickRow(history.getListView(), "Shopping")).setup().get();
        assertEquals("Sjövägen 3\n11144 Stockholm", shown(finished, R.id.finished_visit_address));
        assertEquals("Shopping", shown(finished, R.id.finished_visit_services));
        finished.findViewById(R.id.map_image).performClick();
        assertEquals("geo:0,0?q=Sj%C3%B6v%C3%A4gen%203%2C%2011144%20Stockholm&z=17",
                shadowOf(finished).getNextStartedActivity().getData().toString());

        // the newest row: the common visit, its consumers and services
        CommonVisitHistoryActivity done = Robolectric.buildActivity(CommonVisitHistoryActivity.class,
                TestServers.clickRow(history.getListView(), "")).setup().get();
        assertEquals("[Bertil Berg, Cecilia Dahl]", TestServers.rows((ListView) done.findViewById(R.id.consumer_list)).toString());
        assertEquals("Shower", shown(done, R.id.summary));
    }

    @Test
    public void aTagIsRegisteredToTheVisitsConsumerUnlessAnotherHoldsIt() throws Exception {
        servers.stop();
        servers = TestServers.start(TestServers.sampleDataWith("description=\"Main entrance\"", "description=\"Card\"",
                "rfid=\"00A096000002\"", "rfid=\"04A1000225\""));
        HomeActivity home = (HomeActivity) servers.login().get();
        VisitActivity visit = Robolectric.buildActivity(VisitActivity.class,
                TestServers.clickRow(home.getListView(), "Morning help")).setup().get();
        visit.findViewById(R.id.activity_header_main_logout).performClick();
        ListView locks = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.users_list);
        ActivityController<TagRegistrationActivity> registration = Robolectric.buildActivity(
                TagRegistrationActivity.class, TestServers.clickRow(locks, "Card")).setup();

        // Cecilia Dahl's tag is refused and stays hers
        registration.pause().newIntent(tag(0x04, 0xA1)).resume();
        registration.get().findViewById(R.id.tagregistration_confirm_button).performClick();
        TestServers.waitFor("the refusal", () -> !registration.get().progressDialog.isShowing(), 20000);
        assertEquals(registration.get().getString(R.string.err_rfid_failed),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("Cecilia Dahl", consumerOf(tag(0x04, 0xA1)));

        // a free tag is registered to Bertil Berg, checked, and then opens his visits
        registration.pause().newIntent(tag(0x05, 0xB2)).resume();
        registration.get().findViewById(R.id.tagregistration_confirm_button).performClick();
        Element post = servers.awaitDm80("RegisterRFID", 2).get(1);
        assertEquals("05b2000225", text(post, "TagID"));
        assertEquals("1001", text(post, "PersonGUID"));
        assertEquals("2001", text(post, "PersonnelGUID"));
        TestServers.waitFor("the check", () -> !registration.get().progressDialog.isShowing(), 20000);
        assertEquals("Bertil Berg", consumerOf(tag(0x05, 0xB2)));
    }

    @Test
    public void aManualClockChangeDuringAVisitIsFlaggedInItsEndReport() throws Exception {
        HomeActivity home = (HomeActivity) servers.login().get();
        TestServers.runStartedServices();
        VisitActivity visit = Robolectric.buildActivity(VisitActivity.class,
                TestServers.clickRow(home.getListView(), "David Ek")).setup().get();
        visit.findViewById(R.id.visit_view_end).performClick();
        assertEquals(0, servers.awaitDm80("TaskMessage", 1).get(0).getElementsByTagName("TimeChangedWarning").getLength());

        // with automatic time on a change is no tampering; with it off it is
        clockChanged(1);
        assertFalse(TestServers.session().isTimeChanged());
        clockChanged(0);
        visit.findViewById(R.id.visit_view_end).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Element end = servers.awaitDm80("TaskMessage", 3).get(2);
        assertEquals("33", text(end, "RegType"));
        assertEquals("true", text(end, "TimeChangedWarning"));
    }

    private static void clockChanged(int autoTime) {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AUTO_TIME, autoTime);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The consumer a scan of the tag shows. */
    private static String consumerOf(Intent tag) {
        return shown(Robolectric.buildActivity(NfcTagViewer.class, tag).setup().get(), R.id.tag_viewer_name);
    }

    private static Intent tag(int... id) {
        byte[] bytes = new byte[id.length];
        for (int i = 0; i < id.length; i++) {
            bytes[i] = (byte) id[i];
        }
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, bytes);
    }

    @Test
    public void registrationsMadeWhileTheServerIsDownArriveInTheirOrder() throws Exception {
        servers.login();
        TestServers.runStartedServices();
        servers.dm80.stop();
        TimeStampActivity stamp = Robolectric.buildActivity(TimeStampActivity.class).setup().get();
        stamp.findViewById(R.id.startButton).performClick();
        stamp.findViewById(R.id.stopButton).performClick();
        // the start waits in the app's queue while its connection attempts fail
        ConnectionManager dm80 = SessionManager.getDm80Client().getPrimaryConnection();
        TestServers.waitFor("the start waiting on a failed connection", () -> dm80.messageSource.size() > 0 && dm80.getConnectAttempts() > 1, 20000);

        servers.restartDm80(TestServers.SAMPLE_DATA);
        TestServers.fireAlarms();
        List<Element> posts = servers.awaitDm80("Registration", 2);
        assertEquals("WORK_START", text(posts.get(0), "EventType"));
        assertEquals("WORK_STOP", text(posts.get(1), "EventType"));
        assertEquals(text(posts.get(0), "StartTime"), text(posts.get(1), "StartTime"));
    }

    @Test
    public void theServersClickModeDecidesWhatStartsAVisit() throws Exception {
        // double click: the first click does nothing yet
        VisitActivity visit = openVisitWithClickMode("2", "David Ek");
        Button button = (Button) visit.findViewById(R.id.visit_view_end);
        button.performClick();
        assertEquals(visit.getString(R.string.myvisits_menu_reset), button.getText().toString());
        button.performClick();
        assertEquals("31", text(servers.awaitDm80("TaskMessage", 1).get(0), "RegType"));

        // long click (another visit: the one started above stays started): a plain click does nothing
        visit = openVisitWithClickMode("3", "Cecilia Dahl");
        button = (Button) visit.findViewById(R.id.visit_view_end);
        button.performClick();
        assertEquals(visit.getString(R.string.myvisits_menu_reset), button.getText().toString());
        button.performLongClick();
        assertEquals("31", text(servers.awaitDm80("TaskMessage", 1).get(0), "RegType"));
    }

    private VisitActivity openVisitWithClickMode(String mode, String row) throws Exception {
        servers.stop();
        servers = TestServers.start(TestServers.sampleDataWith("<StartVisitButtonMode>1<", "<StartVisitButtonMode>" + mode + "<"));
        HomeActivity home = (HomeActivity) servers.login().get();
        return Robolectric.buildActivity(VisitActivity.class, TestServers.clickRow(home.getListView(), row)).setup().get();
    }

    private static String shown(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}

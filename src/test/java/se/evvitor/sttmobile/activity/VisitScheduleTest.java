package se.evvitor.sttmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.evvitor.sttmobile.TestServers.text;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.w3c.dom.Element;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.TestServers;
import se.evvitor.sttmobile.WithSampleServers;
import se.evvitor.sttmobile.data.RequiredVisitData;

/** Visit jobs from the screens a user starts them from, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class VisitScheduleTest extends WithSampleServers {
    private static final String PROVIDER = "content://se.evvitor.sttmobile.PersonInfoContentProvider/";

    @Test
    public void homeListShowsTheScheduleAndARowOpensItsScreen() throws Exception {
        HomeActivity home = (HomeActivity) servers.login().get();
        List<String> rows = TestServers.rows(home.getListView());
        assertTrue(rows.toString(), rows.contains(home.getString(R.string.notStartedVisitType)));
        assertTrue(rows.toString(), rows.get(rows.size() - 1).startsWith("12:00 | Team meeting | Weekly meeting"));
        assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.startsWith("10:30 | Cecilia Dahl | Medication")));

        assertEquals(VisitActivity.class.getName(), TestServers.clickRow(home.getListView(), "Bertil Berg").getComponent().getClassName());
        assertEquals(PersonalActivity.class.getName(), TestServers.clickRow(home.getListView(), "Team meeting").getComponent().getClassName());
    }

    @Test
    public void startAndEndAVisitWithServices() throws Exception {
        HomeActivity home = (HomeActivity) servers.login().get();
        ActivityController<VisitActivity> screen = Robolectric.buildActivity(VisitActivity.class, TestServers.clickRow(home.getListView(), "David Ek")).setup();
        VisitActivity visit = screen.get();
        visit.findViewById(R.id.visit_view_end).performClick();
        Element start = awaitTaskMessage(1);
        assertEquals("31", text(start, "RegType"));
        assertEquals("V4", text(start, "VisitID"));

        // a restart loses the schedule in memory; the started visit comes back from the database
        TestServers.session().visitController.requiredData = new RequiredVisitData();
        HomeActivity again = Robolectric.buildActivity(HomeActivity.class).setup().get();
        List<String> rows = TestServers.rows(again.getListView());
        assertEquals(again.getString(R.string.visitListVisitHeader), rows.get(0));
        assertTrue(rows.get(1), rows.get(1).contains("David Ek | Shopping"));

        // ending within 30 s asks first
        visit.findViewById(R.id.visit_view_end).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Element end = awaitTaskMessage(2);
        assertEquals("36", text(end, "RegType"));
        assertEquals("S3", text(end, "ServiceID"));
        assertEquals(text(start, "DateTime"), text(end, "StartTime"));
        assertTrue(visit.isFinishing());
        screen.pause().stop().destroy(); // as the system does with the finished screen
    }

    @Test
    public void anNfcTagStartsItsConsumersVisit() throws Exception {
        servers.stop();
        servers = TestServers.start(TestServers.sampleDataWith("rfid=\"00A096000001\"", "rfid=\"04a1000225\""));
        HomeActivity home = (HomeActivity) servers.login().get();

        NfcTagViewer unknown = Robolectric.buildActivity(NfcTagViewer.class, tag(0x01)).setup().get();
        assertEquals(unknown.getString(R.string.no_matching_consumer_found),
                ((TextView) unknown.findViewById(R.id.tag_viewer_name)).getText().toString());

        // a tag on any screen: the consumer's visits and an unplanned one; the first row starts
        NfcTagViewer viewer = Robolectric.buildActivity(NfcTagViewer.class, tag(0x04, 0xA1)).setup().get();
        ListView visits = (ListView) viewer.findViewById(R.id.tag_viewer_visits);
        assertEquals(3, visits.getAdapter().getCount());
        shadowOf(visits).performItemClick(0);
        Robolectric.buildActivity(VisitActivity.class, shadowOf(viewer).getNextStartedActivity()).setup();
        Element first = awaitTaskMessage(1);
        assertEquals("V1", text(first, "VisitID"));
        assertEquals("RFID", text(first, "PresenceVerificationMethod"));

        // inside the visit screen a scan of the consumer's tag starts the visit
        ActivityController<VisitActivity> evening =
                Robolectric.buildActivity(VisitActivity.class, TestServers.clickRow(home.getListView(), "Evening help")).setup();
        evening.pause().newIntent(tag(0x04, 0xA1)).resume();
        Element second = awaitTaskMessage(2);
        assertEquals("V3", text(second, "VisitID"));
        assertEquals("31", text(second, "RegType"));
    }

    @Test
    public void theSearchFindsAConsumerAndStartsAnUnplannedVisit() throws Exception {
        HomeActivity home = (HomeActivity) servers.login().get();
        Cursor suggestions = home.getContentResolver().query(Uri.parse(PROVIDER + "search_suggest_query"),
                null, null, new String[] {"Dah"}, null);
        assertEquals(1, suggestions.getCount());
        suggestions.moveToFirst();
        Intent view = new Intent(Intent.ACTION_VIEW,
                Uri.parse(PROVIDER + "rowid/" + suggestions.getString(suggestions.getColumnIndex("_id"))));

        ConsumerActionActivity action = Robolectric.buildActivity(ConsumerActionActivity.class, view).setup().get();
        List<String> rows = TestServers.rows(action.getListView());
        assertTrue(rows.toString(), rows.get(1).contains("Medication"));
        ListView list = action.getListView();
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        VisitActivity visit = Robolectric.buildActivity(VisitActivity.class, shadowOf(action).getNextStartedActivity()).setup().get();
        visit.findViewById(R.id.visit_view_end).performClick();
        Element start = awaitTaskMessage(1);
        assertEquals("192905052345", text(start, "SSN"));
        assertEquals(text(start, "DateTime"), text(start, "VisitID"));
    }

    private static Intent tag(int... id) {
        byte[] bytes = new byte[id.length];
        for (int i = 0; i < id.length; i++) {
            bytes[i] = (byte) id[i];
        }
        return new Intent(NfcAdapter.ACTION_TECH_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, bytes);
    }

    private Element awaitTaskMessage(int count) {
        TestServers.waitFor("TaskMessage " + count, () -> servers.dm80.received("TaskMessage").size() >= count, 20000);
        return servers.dm80.received("TaskMessage").get(count - 1);
    }
}

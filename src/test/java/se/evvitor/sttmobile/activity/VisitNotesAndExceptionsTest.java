package se.evvitor.sttmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.evvitor.sttmobile.TestServers.text;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.w3c.dom.Element;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.TestServers;
import se.evvitor.sttmobile.WithSampleServers;
import se.evvitor.sttmobile.storage.schema.CommonVisitTable;
import se.evvitor.sttmobile.visit.CommonVisit;

import unnamed.RelayMessages;
import unnamed.VisitStorage;

/** Presence tags, exceptions, undone services, notes, audio notes and common visits, from the screens a user starts them from, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class VisitNotesAndExceptionsTest extends WithSampleServers {
    /** The exception the app adds when a planned service was left undone (VisitActivity). */
    private static final String UNDONE_SERVICE = "8050EC19-FCF2-4BD7-840A-C005C890753D";

    @Test
    public void aPresenceTagNearbyStartsItsConsumersVisit() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        HomeActivity home = (HomeActivity) servers.login().get();
        TestServers.pickMenuItem(home, R.id.m_notes, R.string.tagSearchMenuItem);
        TagSearchActivity search = TestServers.startedScreen(TagSearchActivity.class);
        TestServers.waitFor("the discovery", adapter::isDiscovering, 10000);

        // another device is passed over; the tag (00:A0:96...) of Bertil Berg lists his visits
        found(search, "00:02:5B:01:02:03");
        found(search, "00:A0:96:00:00:01");
        search.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        TestServers.waitFor("the results", () -> search.getListView().getAdapter() != null, 10000);

        Robolectric.buildActivity(VisitActivity.class, TestServers.clickRow(search.getListView(), "Morning help")).setup();
        Element start = servers.awaitDm80("TaskMessage", 1).get(0);
        assertEquals("V1", text(start, "VisitID"));
        assertEquals("31", text(start, "RegType"));
        assertEquals("STT-BT-TAG", text(start, "PresenceVerificationMethod"));
    }

    @Test
    public void aVisitExceptionWithANoteGoesWithTheReport() throws Exception {
        HomeActivity home = (HomeActivity) servers.login().get();
        VisitActivity visit = Robolectric.buildActivity(VisitActivity.class, TestServers.clickRow(home.getListView(), "Cecilia Dahl")).setup().get();
        shadowOf(visit).clickMenuItem(0);
        ShadowActivity.IntentForResult asked = shadowOf(visit).getNextStartedActivityForResult();
        VisitExceptionActivity exception = Robolectric.buildActivity(VisitExceptionActivity.class, asked.intent).setup().get();
        shadowOf((ListView) exception.findViewById(R.id.open_exception_listview)).performItemClick(0);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.one_line_textbox_edittext)).setText("Called off by phone");
        press(DialogInterface.BUTTON_POSITIVE);
        returnResult(visit, asked, exception);

        // the visit was never started: one report, start and end at the same moment
        Element report = servers.awaitDm80("TaskMessage", 1).get(0);
        assertEquals("33", text(report, "RegType"));
        assertEquals("V2", text(report, "VisitID"));
        assertEquals("E1", text(report, "VisitExceptID"));
        assertEquals("Called off by phone", text(report, "Note"));
        assertEquals(text(report, "StartTime"), text(report, "DateTime"));
        assertTrue(visit.isFinishing());
    }

    @Test
    public void aPlannedServiceNotDoneNeedsAReasonOrAnAbortNote() throws Exception {
        servers.stop();
        // the undone-service exception is on the server's list; Bertil's door has no lock to lock at the end
        servers = TestServers.start(TestServers.sampleDataWith("<item id=\"E2\"",
                "<item id=\"" + UNDONE_SERVICE + "\" text=\"Service not done\" type=\"\" subType=\"\"/><item id=\"E2\"",
                "consumer=\"1001\" name=\"Front door\"", "consumer=\"\" name=\"Front door\""));
        HomeActivity home = (HomeActivity) servers.login().get();
        VisitActivity visit = Robolectric.buildActivity(VisitActivity.class, TestServers.clickRow(home.getListView(), "Morning help")).setup().get();
        visit.findViewById(R.id.visit_view_end).performClick();
        servers.awaitDm80("TaskMessage", 1);
        ListView services = (ListView) visit.findViewById(R.id.visit_view_main_list);

        // unticking the planned shower asks why: a reason from the list
        ShadowActivity.IntentForResult asked = untick(visit, services, "Shower");
        ActionExceptionActivity reasons = Robolectric.buildActivity(ActionExceptionActivity.class, asked.intent).setup().get();
        ListView list = (ListView) reasons.findViewById(R.id.VisitList);
        assertEquals(Arrays.asList("Cancelled by customer", "Abort visit"), TestServers.rows(list));
        shadowOf(list).performItemClick(0);
        returnResult(visit, asked, reasons);
        // ticked again, the reason goes; unticked again, an abort with a typed reason (none typed: asked again)
        TestServers.clickRow(services, "Shower");
        asked = untick(visit, services, "Shower");
        reasons = Robolectric.buildActivity(ActionExceptionActivity.class, asked.intent).setup().get();
        list = (ListView) reasons.findViewById(R.id.VisitList);
        shadowOf(list).performItemClick(1);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(reasons.isFinishing());
        press(DialogInterface.BUTTON_POSITIVE);
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.aedt_commentvalue)).setText("No hot water");
        press(DialogInterface.BUTTON_NEGATIVE);
        returnResult(visit, asked, reasons);

        visit.findViewById(R.id.visit_view_end).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        List<Element> reports = servers.awaitDm80("TaskMessage", 3);
        assertEquals("36", text(reports.get(1), "RegType"));
        assertEquals(1, reports.get(1).getElementsByTagName("ServiceID").getLength());
        assertEquals("S2", text(reports.get(1), "ServiceID"));
        assertEquals("33", text(reports.get(2), "RegType"));
        assertEquals(UNDONE_SERVICE, text(reports.get(2), "VisitExceptID"));
        assertEquals("Shower: No hot water", text(reports.get(2), "Note").trim());
    }

    @Test
    public void notesTheHandoverWithItsAcknowledgementAndTheNoteList() throws Exception {
        servers.stop();
        servers = TestServers.start(TestServers.sampleDataWith("<UseNotes>1</UseNotes>", "<UseNotes>2</UseNotes>",
                "</dm80data>", "<attachment id=\"7\" contentType=\"audio/3gpp\">AAECAw==</attachment>"
                        + "<relay consumer=\"1001\" created=\"07:30\" from=\"Office\" attachmentId=\"7\" attachmentType=\"audio/3gpp\"/></dm80data>"));
        HomeActivity home = (HomeActivity) servers.login().get();
        VisitActivity visit = Robolectric.buildActivity(VisitActivity.class, TestServers.clickRow(home.getListView(), "Morning help")).setup().get();
        visit.getTabHost().setCurrentTabByTag(visit.getString(R.string.text_notes));
        ListView notes = (ListView) visit.findViewById(R.id.note_list);
        TestServers.waitFor("the note list", () -> TestServers.rows(notes).toString().contains("Prefers coffee without milk."), 20000);

        // the handover from the office: played, then acknowledged
        assertTrue(((TextView) visit.findViewById(R.id.recording_time)).getText().toString().startsWith("Office - "));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RelayMessages.getRelayPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        visit.findViewById(R.id.recording_play_button).performClick();
        TestServers.waitFor("the handover", () -> visit.findViewById(R.id.recording_done_button).isShown(), 20000);
        visit.findViewById(R.id.recording_done_button).performClick();
        press(DialogInterface.BUTTON_POSITIVE);
        TestServers.waitFor("the acknowledgement", () -> visit.getString(R.string.tks_desc).equals(ShadowToast.getTextOfLatestToast()), 20000);
        Element ack = servers.dm80.received("Registration").get(0);
        assertEquals("CUSTOMER_RELAY_ACK", text(ack, "EventType"));
        assertEquals("1001", text(ack, "PersonID"));

        // a note sent reaches the server, and the list fetched next shows it
        visit.findViewById(R.id.visit_view_low_prio).performClick();
        ((EditText) visit.findViewById(R.id.notelist_note_input)).setText("New door code 4321");
        visit.findViewById(R.id.visit_view_send).performClick();
        Element note = servers.awaitDm80("TaskMessage", 1).get(0);
        assertEquals("99", text(note, "RegType"));
        assertEquals("New door code 4321", text(note, "Note"));
        visit.getTabHost().setCurrentTab(0);
        visit.getTabHost().setCurrentTabByTag(visit.getString(R.string.text_notes));
        TestServers.waitFor("the new note", () -> TestServers.rows(notes).toString().contains("New door code 4321"), 20000);
    }

    @Test
    public void anAudioNoteIsRecordedAndSentAsTheHandover() throws Exception {
        HomeActivity home = (HomeActivity) servers.login().get();
        Intent open = TestServers.clickRow(home.getListView(), "Morning help");
        VisitActivity visit = Robolectric.buildActivity(VisitActivity.class, open).setup().get();
        // Bertil has no voice message yet: the Notes tab says so once the server has answered
        visit.getTabHost().setCurrentTabByTag(visit.getString(R.string.text_notes));
        View empty = visit.findViewById(R.id.empty_status);
        TestServers.waitFor("no voice message", empty::isShown, 20000);
        assertFalse(visit.findViewById(R.id.loading_status).isShown());
        visit.findViewById(R.id.startRecordingButton).performClick();
        AudioRecordActivity recorder = TestServers.startedScreen(AudioRecordActivity.class);
        assertFalse(recorder.findViewById(R.id.sendButton).isEnabled());
        // what the device's recorder wrote (Robolectric's MediaRecorder writes nothing)
        Files.write(new File(RelayMessages.getRecordPath()).toPath(), new byte[] {1, 2, 3, 4});
        recorder.findViewById(R.id.play).performClick();
        recorder.findViewById(R.id.sendButton).performClick();
        TestServers.waitFor("the sent note", recorder::isFinishing, 20000);
        Element relay = servers.dm80.received("Registration").get(0);
        assertEquals("CUSTOMER_RELAY", text(relay, "EventType"));
        assertEquals("1001", text(relay, "PersonID"));
        assertEquals("AQIDBA==", text(relay, "AttachmentData").trim());

        // the next visit to Bertil shows it as the latest handover
        visit = Robolectric.buildActivity(VisitActivity.class, open).setup().get();
        TextView handover = (TextView) visit.findViewById(R.id.recording_time);
        TestServers.waitFor("the handover", () -> handover.getText().toString().startsWith("Anna Lind - "), 20000);
    }

    @Test
    public void aCommonVisitForTwoConsumersReportsEachOfThem() throws Exception {
        servers.stop();
        // common visits on; the services in the SoL group
        servers = TestServers.start(TestServers.sampleDataWith("<EnableSharedVisit>false", "<EnableSharedVisit>true",
                "type=\"1\" autoJournal", "type=\"SoL\" autoJournal"));
        HomeActivity home = (HomeActivity) servers.login().get();
        TestServers.pickMenuItem(home, R.id.m_notes, R.string.menuCommonVisit);
        CommonVisitActivity common = TestServers.startedScreen(CommonVisitActivity.class);
        ExpandableListView services = (ExpandableListView) common.findViewById(R.id.CheckedServiceList);
        View medication = services.getExpandableListAdapter().getChildView(0, 0, false, null, services);
        assertEquals("Medication", ((TextView) medication.findViewById(R.id.servicelistitem_name)).getText().toString());
        medication.findViewById(R.id.servicelistitem_checkbox).performClick();

        common.getTabHost().setCurrentTabByTag(common.getString(R.string.CommonVisitConsumerTab));
        ListView consumers = (ListView) common.findViewById(R.id.consumer_list);
        shadowOf(consumers).populateItems();
        TestServers.clickRow(consumers, "Bertil");
        TestServers.clickRow(consumers, "Cecilia");
        View startEnd = common.findViewById(R.id.cvAtivityStartEnd);
        VisitStorage storage = new VisitStorage(common);
        startEnd.performClick();
        // the started visit is stored with its description, which a later login restores to the list
        TestServers.waitFor("the stored start", () -> storedStarted(common, storage) != null, 20000);
        assertEquals("Medication for 2 consumers", storedStarted(common, storage).description);
        startEnd.performClick();
        press(DialogInterface.BUTTON_POSITIVE);

        // per consumer: started, serviced (Medication), ended (queued at one moment: in any order)
        List<Element> reports = servers.awaitDm80("TaskMessage", 6);
        for (String ssn : new String[] {"193401011234", "192905052345"}) {
            List<String> kinds = new ArrayList<>();
            for (Element report : reports) {
                if (ssn.equals(text(report, "SSN"))) {
                    kinds.add(text(report, "RegType") + ("36".equals(text(report, "RegType")) ? text(report, "ServiceID") : ""));
                }
            }
            Collections.sort(kinds);
            assertEquals(Arrays.asList("31", "33", "36S2"), kinds);
        }
        assertTrue(common.isFinishing());
    }

    /**
     * The started common visit as the login's restore reads it, or null before it is stored. It is
     * read on a connection of its own, because the app closes its shared one after each store.
     */
    private static CommonVisit storedStarted(Context context, VisitStorage storage) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath("sttmobile.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = db.query(CommonVisitTable.TABLE_NAME, null, CommonVisitTable.STATUS.getCOLUMN_NAME() + " = ?",
                new String[] {"1"}, null, null, null);
        try {
            return cursor.moveToFirst() ? storage.readVisit(cursor) : null;
        } finally {
            cursor.close();
            db.close();
        }
    }

    private static ShadowActivity.IntentForResult untick(VisitActivity visit, ListView services, String service) {
        TestServers.clickRow(services, service);
        ShadowActivity.IntentForResult asked = shadowOf(visit).getNextStartedActivityForResult();
        assertEquals(ActionExceptionActivity.class.getName(), asked.intent.getComponent().getClassName());
        return asked;
    }

    /** Presses a button of the dialog showing last and lets its handler run. */
    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen's result handed back to the visit, as Android does when it finishes. */
    private static void returnResult(VisitActivity visit, ShadowActivity.IntentForResult asked, Activity screen) {
        assertTrue(screen.isFinishing());
        shadowOf(visit).receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    private static void found(TagSearchActivity search, String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        search.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }
}

package se.evvitor.sttmobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static se.evvitor.sttmobile.TestServers.text;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.Menu;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.w3c.dom.Element;

import lock.LockDevice;
import lock.Locks;
import lock.ShadowLockDevice;
import lock.ShadowLockGatt;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.TestServers;
import se.evvitor.sttmobile.WithTestServers;
import se.evvitor.sttmobile.service.SenderService;
import se.evvitor.sttmobile.service.SttMobileService;

/** The alarm jobs in Alarm mode (user bo) and in the visit-and-alarm mode (anna), from the server's push to the signed alarm. */
@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest extends WithTestServers {
    /** An earlier alarm of Bertil Berg, signed with the reason "Fall". */
    private static final String EARLIER_ALARM = "<alarm nr=\"0\" consumer=\"1001\" code=\"A1001\" "
            + "time=\"20240105093000\" type=\"Fall alarm\" status=\"Completed\" reason=\"R1\"/></dm80data>";

    private ActivityController<? extends Activity> home;
    private ActivityController<AlarmActivity> screen;
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void recordPlayers() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** Starts the servers with the sample data changed by (text, replacement) pairs and logs in as bo. */
    private void login(String... changes) throws Exception {
        servers = TestServers.start(TestServers.sampleDataWith(changes));
        home = servers.login("bo", TestServers.PASSWORD);
    }

    /** Pushes an alarm and opens the alarm screen the app starts for it. */
    private AlarmActivity receive(String consumer, boolean voice) throws Exception {
        servers.dm80.pushAlarm(consumer, "Fall alarm", voice);
        Intent[] started = new Intent[1];
        TestServers.waitFor("the alarm screen", () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            started[0] = i != null && i.getComponent() != null && i.getComponent().getClassName().equals(AlarmActivity.class.getName()) ? i : started[0];
            return started[0] != null;
        }, 10000);
        assertTrue((started[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        screen = Robolectric.buildActivity(AlarmActivity.class, started[0]).setup();
        return screen.get();
    }

    private ShadowMediaPlayer lastPlayer() {
        return players.get(players.size() - 1);
    }

    /** Waits for the AlarmHandling post with that status; returns it. */
    private Element handling(String status) {
        Element[] found = new Element[1];
        TestServers.waitFor("AlarmHandling " + status, () -> {
            for (Element e : servers.dm80.received("AlarmHandling")) {
                found[0] = status.equals(text(e, "Status")) ? e : found[0];
            }
            return found[0] != null;
        }, 10000);
        return found[0];
    }

    /** Takes the alarm and waits until the server has assigned it; the screen then offers "just watch". */
    private static void take(AlarmActivity alarm) {
        alarm.findViewById(R.id.bAlarmTaking).performClick();
        TestServers.waitFor("the alarm assigned", () -> !AlarmActivity.isAccepting(alarm), 10000);
        assertEquals(alarm.getString(R.string.btnJustWatch), text(alarm, R.id.bAlarmReject));
    }

    /** Picks a reason in the reason list the alarm screen opened; returns the TaskMessage it sent. */
    private Element sign(AlarmActivity alarm, int reason) throws Exception {
        ShadowActivity.IntentForResult request;
        do {
            request = shadowOf(alarm).getNextStartedActivityForResult();
        } while (!ReasonSelectionActivity.class.getName().equals(request.intent.getComponent().getClassName()));
        assertEquals(1, request.requestCode);
        ReasonSelectionActivity selection = Robolectric.buildActivity(ReasonSelectionActivity.class, request.intent).setup().get();
        ListView list = (ListView) selection.findViewById(R.id.reason_list);
        assertEquals(Arrays.asList("Fall", "Needed help to toilet", "False alarm"), TestServers.rows(list));
        shadowOf(list).populateItems();
        shadowOf(list).performItemClick(reason);
        shadowOf(alarm).receiveResult(request.intent, shadowOf(selection).getResultCode(), shadowOf(selection).getResultIntent());
        List<Element> tasks = servers.awaitDm80("TaskMessage", 1);
        assertTrue(alarm.isFinishing());
        return tasks.get(0);
    }

    @Test
    public void anAlarmOpensOverAnyScreenWithItsDetailsAndRings() throws Exception {
        login("</dm80data>", EARLIER_ALARM);
        AlarmActivity alarm = receive("1001", false);

        assertEquals("Fall alarm(A1001)", text(alarm, R.id.tAlarmTitle));
        assertEquals("Bertil Berg", text(alarm, R.id.tAlarmName));
        assertEquals("Storgatan 1, Stockholm", text(alarm, R.id.tAlarmAddress));
        assertEquals("1234", text(alarm, R.id.tAlarmDoorCode));
        assertEquals("Daughter Eva Berg\n0709876543\n", text(alarm, R.id.alarmdetailsrelatives));
        List<String> attachments = TestServers.rows((ListView) alarm.findViewById(R.id.alarmtabimages));
        assertEquals(1, attachments.size());
        assertTrue(attachments.get(0), attachments.get(0).endsWith("Fall alarm | Fall"));
        assertEquals(DataSource.toDataSource(alarm, Uri.parse("android.resource://se.evvitor.sttmobile/" + R.raw.alarm)),
                lastPlayer().getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());
    }

    @Test
    public void takingAVoiceAlarmCallsTheConsumerBackAndReopensTheAlarmAfterTheCall() throws Exception {
        login();
        SttMobileService service = Robolectric.buildService(SttMobileService.class).create().get();
        AlarmActivity alarm = receive("1001", true);

        alarm.findViewById(R.id.bAlarmTaking).performClick();
        Element accepted = handling("Accepted");
        assertEquals("A1001", text(accepted, "AlarmCode"));
        Intent[] call = new Intent[1];
        TestServers.waitFor("the call back", () -> (call[0] = shadowOf(alarm).getNextStartedActivity()) != null, 10000);
        assertEquals(Intent.ACTION_CALL, call[0].getAction());
        assertEquals("tel:081234567", call[0].getDataString());

        ShadowTelephonyManager phone = shadowOf((TelephonyManager) service.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        phone.setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(text(accepted, "AlarmNr"), text(handling("IPACSCallFinished"), "AlarmNr"));
        assertEquals(AlarmActivity.class.getName(), shadowOf(service).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void rejectingAnAlarmOrOnlyWatchingIt() throws Exception {
        login();
        AlarmActivity rejected = receive("1001", false);
        rejected.findViewById(R.id.bAlarmReject).performClick();

        assertEquals("A1001", text(handling("Rejected"), "AlarmCode"));
        assertTrue(rejected.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, lastPlayer().getState());

        AlarmActivity watched = receive("1002", false);
        take(watched);
        watched.findViewById(R.id.bAlarmReject).performClick();

        assertTrue(watched.isFinishing());
        assertEquals("Monitored", AlarmActivity.getAlarm(watched).status);
        // the server keeps it assigned to bo: no other status was sent for it
        assertEquals(1, servers.dm80.received("AlarmHandling").stream().filter(e -> text(e, "AlarmCode").equals("A1002")).count());
        home.pause().resume();
        String rows = TestServers.rows(((HomeActivity) home.get()).getListView()).toString();
        assertTrue(rows, rows.contains("Cecilia Dahl"));
    }

    @Test
    public void inTheVisitAndAlarmModeAWatchedAlarmIsListedAtHomeAndReopens() throws Exception {
        servers = TestServers.start();
        home = servers.login(); // anna: the data's default application, ActionAlarm
        assertTrue(TestServers.session().settings.isActionMode() && TestServers.session().settings.isAlarmMode());
        AlarmActivity watched = receive("1002", false);
        take(watched);
        watched.findViewById(R.id.bAlarmReject).performClick();
        assertTrue(watched.isFinishing());

        home.pause().resume();
        ListView list = ((HomeActivity) home.get()).getListView();
        assertEquals(home.get().getString(R.string.alarmRunningInfo), TestServers.rows(list).get(0));
        Intent reopened = TestServers.clickRow(list, "Cecilia Dahl");
        assertEquals(AlarmActivity.class.getName(), reopened.getComponent().getClassName());
        assertEquals("A1002", TestServers.session().visitRequest.alarmCode);
    }

    @Test
    public void signingAnAlarmWithAReasonFromTheServersList() throws Exception {
        login();
        AlarmActivity alarm = receive("1001", false);
        take(alarm);
        alarm.findViewById(R.id.bAlarmTaking).performClick();

        Element task = sign(alarm, 1);
        assertEquals("A1001", text(task, "AlarmCode"));
        assertEquals(AlarmActivity.getAlarm(alarm).alarmNr, text(task, "AlarmNr"));
        assertEquals("R2", text(task, "AlarmReasonID"));
        assertEquals("2002", text(task, "PersonnelID"));
        assertEquals("None", text(task, "PresenceVerificationMethod"));
        assertTrue(Integer.parseInt(text(task, "DiffTime")) >= 0);
        // the next alarm of the consumer lists this one with its reason
        List<String> earlier = TestServers.rows((ListView) receive("1001", false).findViewById(R.id.alarmtabimages));
        assertTrue(earlier.toString(), earlier.get(0).endsWith("Fall alarm | Needed help to toilet"));
    }

    @Test
    public void signingByTheConsumersTagWhenTheServerEnablesIt() throws Exception {
        login("<SignAlarmRFID>false", "<SignAlarmRFID>true", "rfid=\"00A096000001\"", "rfid=\"00A096000225\"");
        AlarmActivity alarm = receive("1001", false);
        take(alarm);

        // the tag at the door, as the foreground dispatch delivers it to the alarm screen
        screen.pause().newIntent(new Intent(alarm, AlarmActivity.class).putExtra("LoadAvikkelse", true)
                .putExtra(NfcAdapter.EXTRA_ID, new byte[] {0x00, (byte) 0xA0, (byte) 0x96})).resume();
        Element task = sign(alarm, 0);
        assertEquals("R1", text(task, "AlarmReasonID"));
        assertEquals("RFID", text(task, "PresenceVerificationMethod"));
    }

    @Test
    public void aWatchedAlarmRingsAgainAfterTheReminderTime() throws Exception {
        login();
        AlarmActivity watched = receive("1002", false);
        take(watched);
        watched.findViewById(R.id.bAlarmReject).performClick();
        screen.pause().stop().destroy();
        home.pause().resume();

        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.get().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm reminder = alarms.getScheduledAlarms().stream()
                .filter(a -> "com.sttcondigi.com.alarmMontior".equals(shadowOf(a.operation).getSavedIntent().getAction()))
                .findFirst().get();
        assertEquals(30 * 60 * 1000L, reminder.getTriggerAtMs() - SystemClock.elapsedRealtime(), 5000);
        int played = players.size();
        alarms.fireAlarm(reminder);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Intent check;
        do {
            check = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!"stt.com.senderservice.SCEDULE_ALARM".equals(check.getAction()));
        Robolectric.buildService(SenderService.class, check).create().startCommand(0, 1);

        TestServers.waitFor("the reminder ring", () -> players.size() > played, 10000);
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());
        assertEquals(home.get().getString(R.string.revoked_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theChosenRingSignalRingsForTheNextAlarm() throws Exception {
        login("<ChangeAlarmSignal>false", "<ChangeAlarmSignal>true");
        TestServers.chooseMenuItem(home.get().findViewById(R.id.m_notes), home.get().getString(R.string.alarmRingTone));
        Intent started = shadowOf(home.get()).getNextStartedActivity();
        ActivityController<AlarmRingTone> tone = Robolectric.buildActivity(AlarmRingTone.class, started).setup();
        ShadowActivity.IntentForResult picker = shadowOf(tone.get()).getNextStartedActivityForResult();
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.intent.getAction());
        Uri chosen = Uri.parse("content://media/internal/audio/media/12");
        shadowOf(tone.get()).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, chosen));
        assertTrue(tone.get().isFinishing());

        receive("1001", false);
        assertEquals(DataSource.toDataSource(home.get(), chosen), lastPlayer().getDataSource());
    }

    @Test
    public void anAlarmRevokedAtTheServerClosesTheOpenAlarmButNotAnothersStatus() throws Exception {
        login("</dm80data>", EARLIER_ALARM);
        AlarmActivity alarm = receive("1001", false);
        int acks = servers.dm80.received("Ack").size();

        assertTrue(servers.dm80.pushAlarmStatus("0", "Revoked"));
        servers.awaitDm80("Ack", acks + 1);
        assertFalse(alarm.isFinishing());
        assertEquals(ShadowMediaPlayer.State.STARTED, lastPlayer().getState());

        assertTrue(servers.dm80.pushAlarmStatus(AlarmActivity.getAlarm(alarm).alarmNr, "Revoked"));
        TestServers.waitFor("the alarm closed", alarm::isFinishing, 10000);
        assertEquals(ShadowMediaPlayer.State.END, lastPlayer().getState());
        assertNull(TestServers.session().visitRequest);
    }

    @Test
    @Config(shadows = {ShadowLockDevice.class, ShadowLockGatt.class})
    public void theConsumerCardFromTheSearchShowsDetailsMapAndUnlocksTheDoor() throws Exception {
        login();
        Locks.load(TestServers.SAMPLE_DATA);
        Activity start = home.get();
        Cursor hits = start.getContentResolver().query(
                Uri.parse("content://se.evvitor.sttmobile.PersonInfoContentProvider/search_suggest_query"), null, " ?", new String[] {"Berg"}, null);
        assertTrue(hits.moveToFirst());
        assertEquals("Bertil Berg", hits.getString(hits.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        // the suggestion's intent, as the search dialog builds it from res/xml/searchable
        XmlResourceParser searchable = start.getResources().getXml(R.xml.searchable);
        while (searchable.next() != XmlResourceParser.START_TAG) {
        }
        String ns = "http://schemas.android.com/apk/res/android";
        home.newIntent(new Intent(searchable.getAttributeValue(ns, "searchSuggestIntentAction"), Uri.parse(searchable.getAttributeValue(ns,
                "searchSuggestIntentData") + "/" + hits.getString(hits.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)))));

        Intent opened = shadowOf(start).getNextStartedActivity();
        assertEquals(AlarmLockActivity.class.getName(), opened.getComponent().getClassName());
        AlarmLockActivity card = Robolectric.buildActivity(AlarmLockActivity.class, opened).setup().get();
        assertEquals("Storgatan 1, Stockholm", text(card, R.id.clientInformationAddress));
        assertEquals("193401011234", text(card, R.id.clientInfoPnr));
        assertEquals("Key box by the door", text(card, R.id.clientInformationKeyInfo));
        card.findViewById(R.id.clientInformationAddressMap).performClick();
        assertEquals("geo:0,0?q=Storgatan%201%2C%2011122%20Stockholm&z=17", shadowOf(card).getNextStartedActivity().getDataString());

        LockDevice door = Locks.get("00025B010203");
        assertTrue(shadowOf(card).clickMenuItem(Menu.FIRST + 1));
        TestServers.waitFor("the door unlocked", () -> !door.locked, 20000);
    }
}

package se.evvitor.sttmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.w3c.dom.Element;

import se.evvitor.sttmobile.activity.LoginActivity;
import se.evvitor.sttmobile.activity.TeamSelectionActivity;

import server.Dm80Data;
import server.Dm80Server;
import server.OnlineServer;
import server.WireServer;
import unnamed.ConnectionManager;
import unnamed.DualConnectionManager;
import unnamed.LocalDatabase;
import unnamed.SessionManager;
import unnamed.SettingsStorage;

/**
 * Shared test support: the DM80 and online server replacements (stubs/server) in-process on free
 * ports, the app pointed at them as its settings screens do, and a login through the launcher.
 */
public final class TestServers {
    public static final File SAMPLE_DATA = new File("stubs/server/sample-data.xml");
    public static final String USER = "anna";
    public static final String PASSWORD = "secret";
    public static final String PHONE = "0701234567";

    /** The app's DM80 client in the previous start (Robolectric keeps earlier tests' sessions in the JVM). */
    private static DualConnectionManager previousClient;

    public final Dm80Data data;
    public Dm80Server dm80;
    public OnlineServer online;

    private TestServers(File dataFile) throws Exception {
        data = new Dm80Data(dataFile);
        dm80 = new Dm80Server(data);
        dm80.start(new InetSocketAddress("127.0.0.1", 0));
        online = new OnlineServer(data);
        online.start(new InetSocketAddress("127.0.0.1", 0));
    }

    /** Starts both servers with the sample data and points the app at them. */
    public static TestServers start() throws Exception {
        return start(SAMPLE_DATA);
    }

    public static TestServers start(File dataFile) throws Exception {
        // Robolectric keeps the app's statics from the previous test; a process starts without a login.
        SessionManager.setLoginFlags(false, false);
        SessionManager.loggedInKeep = false;
        DualConnectionManager client = SessionManager.getDm80Client();
        if (previousClient != null && previousClient != client) {
            // nor with the previous test's database open (LocalDatabase keeps its helper in a static)
            Field db = LocalDatabase.class.getDeclaredField("helper");
            db.setAccessible(true);
            db.set(null, null);
            // nor with the previous test's connections alive: a retry of theirs (their timer runs 1 s
            // after an answer) reconnected to the stopped server, and the failures disconnected this
            // test's client through the static SessionManager.getDm80Client() in mid-login
            Field timer = ConnectionManager.class.getDeclaredField("timer");
            timer.setAccessible(true);
            ((Timer) timer.get(previousClient.primaryConnection)).cancel();
            ((Timer) timer.get(previousClient.secondaryConnection)).cancel();
            previousClient.startConnections();
        }
        previousClient = client;
        TestServers servers = new TestServers(dataFile);
        servers.pointAppAt();
        return servers;
    }

    /** A copy of the sample data with texts replaced (pairs of text, replacement; e.g. a user's teams). */
    public static File sampleDataWith(String... changes) throws Exception {
        String xml = new String(Files.readAllBytes(SAMPLE_DATA.toPath()), StandardCharsets.UTF_8);
        for (int i = 0; i < changes.length; i += 2) {
            if (!xml.contains(changes[i])) {
                throw new IllegalArgumentException(changes[i]);
            }
            xml = xml.replace(changes[i], changes[i + 1]);
        }
        File f = File.createTempFile("sample-data", ".xml");
        f.deleteOnExit();
        Files.write(f.toPath(), xml.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** The running app's session. */
    public static SessionManager session() {
        return ((ApplicationState) RuntimeEnvironment.getApplication()).getAppServices();
    }

    /** Changes one setting as the settings screen (SmPreferences) does. */
    public static void setPreference(String key, String value) {
        ApplicationState app = (ApplicationState) RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, value).commit();
        if (key.equals("setting_dm80_1")) {
            SessionManager.getDm80Client().setPrimaryAddress(value);
        } else if (key.equals("setting_dm80_2")) {
            SessionManager.getDm80Client().setSecondaryAddress(value);
        }
        SettingsStorage.getInstance().init(app);
    }

    /** The DM80 server goes down (its connections close) and comes back on the same port with this data. */
    public void restartDm80(File dataFile) throws Exception {
        int port = dm80.getPort();
        dm80.stop();
        dm80 = new Dm80Server(new Dm80Data(dataFile));
        startAgain(dm80, port);
    }

    /** The online server goes down and comes back on the same port with this data. */
    public void restartOnline(File dataFile) throws Exception {
        int port = online.getPort();
        online.stop();
        online = new OnlineServer(new Dm80Data(dataFile));
        startAgain(online, port);
    }

    /** The freed port may be held for a moment (a client's outgoing socket); the restart waits for it. */
    private static void startAgain(WireServer server, int port) throws Exception {
        for (int tries = 1; ; tries++) {
            try {
                server.start(new InetSocketAddress("127.0.0.1", port));
                return;
            } catch (java.net.BindException e) {
                if (tries == 100) {
                    throw e;
                }
                Thread.sleep(100);
            }
        }
    }

    public String dm80Address() {
        return "127.0.0.1:" + dm80.getPort();
    }

    /**
     * The settings as the setup wizard stores them (server, phone) and applies them to the running
     * session; the online host keeps the app's name (tests map it to 127.0.0.1) on this run's port.
     */
    public void pointAppAt() {
        setPreference("setting_phone", PHONE);
        setPreference("setting_dm80_1", dm80Address());
        session().getOnlineConnection().setHost("online.service.example:" + online.getPort());
    }

    /**
     * Stops the servers and quiets this test's session: Robolectric keeps the JVM, and its
     * connections would otherwise go on reconnecting and act on the next test's session through
     * the static SessionManager.getDm80Client().
     */
    public void stop() {
        session().loggingOut = true;
        DualConnectionManager client = SessionManager.getDm80Client();
        client.setPollInterval(0);
        DualConnectionManager.clearQueueAndHistory(client.primaryConnection);
        DualConnectionManager.clearQueueAndHistory(client.secondaryConnection);
        client.startConnections();
        dm80.stop();
        online.stop();
    }

    /** The text of the first element of that tag below e. */
    public static String text(Element e, String tag) {
        return e.getElementsByTagName(tag).item(0).getTextContent();
    }

    /** The text of the screen's text view. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps the control as a user can: the screen must show it. */
    public static void press(View control) {
        assertTrue("not shown: " + control, control.isShown());
        control.performClick();
    }

    /** Lets the main looper run that long. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs the main looper until the condition holds, its clock moving on with the real time (the
     * app's delayed posts run as they would); fails after the timeout.
     */
    public static void waitFor(String what, BooleanSupplier condition, long timeoutMillis) {
        long last = System.currentTimeMillis();
        long end = last + timeoutMillis;
        while (true) {
            long now = System.currentTimeMillis();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** What each row of a list shows: the texts of its views, joined by " | ". */
    public static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            StringBuilder sb = new StringBuilder();
            texts(adapter.getView(i, null, list), sb);
            rows.add(sb.toString());
        }
        return rows;
    }

    private static void texts(View v, StringBuilder sb) {
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE && ((TextView) v).getText().length() > 0) {
            sb.append(sb.length() > 0 ? " | " : "").append(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                texts(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    /** Opens the QuickAction menu under the view anchorId and taps the item with this title. */
    public static void pickMenuItem(Activity activity, int anchorId, int titleId) {
        activity.findViewById(anchorId).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ArrayList<View> items = new ArrayList<>();
        menu.getContentView().findViewsWithText(items, activity.getString(titleId), View.FIND_VIEWS_WITH_TEXT);
        assertEquals("menu items titled " + activity.getString(titleId), 1, items.size());
        items.get(0).performClick();
    }

    /**
     * Waits for the next started activity intent that matches; the started list is app-wide, so
     * intents that do not match (older starts from other screens) are skipped.
     */
    public static Intent awaitStarted(Predicate<Intent> match, long timeoutMillis) {
        Intent[] found = new Intent[1];
        waitFor("a started activity", () -> {
            Intent i;
            while (found[0] == null && (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                found[0] = match.test(i) ? i : null;
            }
            return found[0] != null;
        }, timeoutMillis);
        return found[0];
    }

    /** The next started screen of this class, created and shown. */
    public static <T extends Activity> T startedScreen(Class<T> screen) {
        Intent intent = awaitStarted(i -> i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName()), 10000);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Taps the first row of the list showing the text; returns the screen it started, if any. */
    public static Intent clickRow(ListView list, String text) {
        List<String> rows = rows(list);
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).contains(text)) {
                shadowOf(list).performItemClick(i);
                return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
        }
        throw new AssertionError("no row " + text + " in " + rows);
    }

    /** Waits (running the main looper) until the DM80 server got count messages of that name; returns them. */
    public List<Element> awaitDm80(String name, int count) {
        waitFor(count + " " + name, () -> dm80.received(name).size() >= count, 20000);
        return dm80.received(name);
    }

    /**
     * Time passes for the app's alarms: every alarm it has scheduled (AlarmManager) goes off once,
     * and the services they start run (SttMobileService's receivers only hear them while it runs).
     */
    public static void fireAlarms() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (alarm.operation != null) {
                try {
                    alarm.operation.send();
                } catch (PendingIntent.CanceledException e) {
                    // cancelled by the app meanwhile
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        runStartedServices();
    }

    /** Runs the services the app started since the last call (Robolectric only records them). */
    public static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            ResolveInfo target = app.getPackageManager().resolveService(intent, 0);
            if (target == null) {
                continue;
            }
            try {
                Class<? extends Service> type = Class.forName(target.serviceInfo.name).asSubclass(Service.class);
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a screen's menu (its QuickAction popup) by clicking the view and picks the item with that title. */
    public static void chooseMenuItem(View menuButton, CharSequence title) {
        menuButton.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("no menu shown", popup);
        View item = findText(popup.getContentView(), title.toString());
        assertNotNull("no menu item " + title, item);
        item.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = findText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The launcher as the user opens it. */
    public static ActivityController<LoginActivity> openLogin() {
        return Robolectric.buildActivity(LoginActivity.class).setup();
    }

    /** Types the credentials into the login screen and presses the login button. */
    public static void typeAndLogin(LoginActivity login, String user, String password) {
        ((EditText) login.findViewById(R.id.login_username)).setText(user);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    /**
     * Logs in through the launcher with the sample user, picks the first team (when the list
     * shows) and returns the started home screen (HomeActivity or LockHomeActivity).
     */
    public ActivityController<? extends Activity> login() {
        return login(USER, PASSWORD);
    }

    public ActivityController<? extends Activity> login(String user, String password) {
        // the started-activity lists are app-wide: drop the starts of earlier screens
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        LoginActivity login = openLogin().get();
        typeAndLogin(login, user, password);
        ShadowActivity shadowLogin = shadowOf(login);
        ShadowActivity.IntentForResult[] teams = new ShadowActivity.IntentForResult[1];
        waitFor("the team selection", () -> (teams[0] = shadowLogin.getNextStartedActivityForResult()) != null, 20000);
        assertEquals(TeamSelectionActivity.class.getName(), teams[0].intent.getComponent().getClassName());

        ActivityController<TeamSelectionActivity> teamController =
                Robolectric.buildActivity(TeamSelectionActivity.class, teams[0].intent).setup();
        TeamSelectionActivity selection = teamController.get();
        if (teams[0].intent.getStringExtra("TeamId") == null) {
            ListView list = selection.getListView();
            shadowOf(list).populateItems();
            assertNotNull("no team listed", list.getChildAt(0));
            shadowOf(list).performItemClick(0);
        }
        ShadowActivity shadowSelection = shadowOf(selection);
        waitFor("the initial sync", selection::isFinishing, 30000);
        assertEquals(Activity.RESULT_OK, shadowSelection.getResultCode());
        shadowLogin.receiveResult(teams[0].intent, shadowSelection.getResultCode(), shadowSelection.getResultIntent());

        Intent home = shadowLogin.getNextStartedActivity();
        assertNotNull("no home screen started", home);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> homeClass;
        try {
            homeClass = (Class<? extends Activity>) Class.forName(home.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        return Robolectric.buildActivity(homeClass, home).setup();
    }
}

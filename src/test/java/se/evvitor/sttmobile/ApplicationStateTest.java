package se.evvitor.sttmobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import se.evvitor.sttmobile.activity.LoginActivity;
import se.evvitor.sttmobile.service.StartStatusConnectionService;
import se.evvitor.sttmobile.service.SttMobileService;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStateTest {

    @Test
    public void appStartRunsTheServiceInTheForegroundWithItsReceiversAndAlarms() {
        ApplicationState app = (ApplicationState) RuntimeEnvironment.getApplication();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("stt.com.service.START", start.getAction());
        ResolveInfo target = app.getPackageManager().resolveService(start, 0);
        assertEquals(SttMobileService.class.getName(), target.serviceInfo.name);

        int manifestReceivers = shadowOf(app).getRegisteredReceivers().size();
        SttMobileService service = Robolectric.buildService(SttMobileService.class, start).create().startCommand(0, 1).get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertNotNull(notification);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LoginActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(StartStatusConnectionService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        Set<String> actions = new HashSet<>();
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            w.getIntentFilter().actionsIterator().forEachRemaining(actions::add);
        }
        for (String action : new String[] {"android.net.wifi.STATE_CHANGE", Intent.ACTION_SCREEN_OFF,
                Intent.ACTION_SCREEN_ON, Intent.ACTION_TIME_CHANGED, Intent.ACTION_SHUTDOWN,
                "com.sttcondigi.com.Mail", "com.sttcondigi.com.Online", "com.sttcondigi.com.Connect"}) {
            assertTrue(action, actions.contains(action));
        }
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm send = alarms.getNextScheduledAlarm();
        assertEquals(240000, send.getIntervalMs());
        Intent sendIntent = shadowOf(send.operation).getSavedIntent();
        assertEquals("com.senderservice.SEND_MESSAGE_DATA", sendIntent.getAction());
        assertEquals(1, app.getPackageManager().queryBroadcastReceivers(sendIntent, 0).size());

        service.onDestroy();
        assertEquals(manifestReceivers, shadowOf(app).getRegisteredReceivers().size());
    }

    /** The session made at start writes the login to the DM80 socket as framed, scrambled XML. */
    @Test
    public void theLoginGoesOutFramedAndScrambled() throws Exception {
        try (ServerSocket dm80 = new ServerSocket(0)) {
            TestServers.setPreference("setting_phone", TestServers.PHONE);
            TestServers.setPreference("setting_dm80_1", "127.0.0.1:" + dm80.getLocalPort());
            LoginActivity login = TestServers.openLogin().get();
            TestServers.typeAndLogin(login, TestServers.USER, TestServers.PASSWORD);
            dm80.setSoTimeout(20000);
            Socket socket = dm80.accept();
            socket.setSoTimeout(20000);

            String auth = readFrame(socket.getInputStream());
            assertTrue(auth, auth.startsWith("<?xml version=\"1.0\"?><Request><MessageID>"));
            assertTrue(auth, auth.contains("<Data><AuthRequiredRequest><AuthType>"));
            String id = auth.replaceAll(".*<MessageID>([^<]*)</MessageID>.*", "$1");
            writeFrame(socket.getOutputStream(), "<Error><MessageID>" + id
                    + "</MessageID><DateTime>20240105120000</DateTime><Status>No</Status></Error>");

            String request = readFrame(socket.getInputStream());
            assertTrue(request, request.startsWith("<?xml version=\"1.0\"?><Request><MessageID>"));
            assertTrue(request, request.contains("<Data><MELoginRequest><Username>anna</Username>"
                    + "<Password>5ebe2294ecd0e0f08eab7690d2a6ee69</Password>"));
            assertTrue(request, request.contains("<MENumber>0701234567</MENumber>"));
            assertTrue(request, request.endsWith("</MELoginRequest></Data></Request>"));
            socket.close();
        } finally {
            unnamed.SessionManager.getDm80Client().startConnections();
        }
    }

    /** 0x02 Base64 0x03; the body is scrambled: a start key from its first two bytes, then each byte XORed with the next key of the chain. */
    private static String readFrame(InputStream in) throws Exception {
        int b;
        while ((b = in.read()) != 2) {
            assertTrue("no frame", b >= 0);
        }
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        while ((b = in.read()) != 3) {
            assertTrue("frame not closed", b >= 0);
            text.write(b);
        }
        byte[] s = Base64.getDecoder().decode(text.toByteArray());
        int key = ((s[0] & 0xFF) << 4) + (s[1] & 0xFF);
        byte[] out = new byte[s.length - 2];
        for (int i = 2; i < s.length; i++) {
            key = scrambleKey(key);
            out[i - 2] = (byte) (key ^ s[i]);
        }
        return new String(out, StandardCharsets.UTF_8);
    }

    /** A server message: gzipped, scrambled with start key 0 (which leaves the bytes as they are). */
    private static void writeFrame(OutputStream out, String xml) throws Exception {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(0);
        body.write(0);
        try (GZIPOutputStream z = new GZIPOutputStream(body)) {
            z.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        out.write(2);
        out.write(Base64.getEncoder().encode(body.toByteArray()));
        out.write(3);
        out.flush();
    }

    private static int scrambleKey(int key) {
        for (int i = 0; i < 8; i++) {
            int taps = key & 0x8e;
            key <<= 1;
            for (int mask = 128; mask > 1; mask >>= 1) {
                if ((taps & mask) != 0) {
                    key ^= 0x01;
                }
            }
        }
        return key & 0xFF;
    }
}

package se.evvitor.sttmobile.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.TestServers;
import se.evvitor.sttmobile.WithTestServers;

/** The server's required app version is newer than 3.11.16: Home offers the update. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest extends WithTestServers {
    private static final byte[] APK = "apk bytes".getBytes(StandardCharsets.UTF_8);
    private final List<String> requested = new CopyOnWriteArrayList<>();
    private HttpServer http;

    /** Logs in with a server that requires this version, the apps on a local HTTP server. */
    private HomeActivity loginRequiring(String version) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            boolean found = exchange.getRequestURI().getPath().equals("/CareApp_3.11.17.apk");
            exchange.sendResponseHeaders(found ? 200 : 404, found ? APK.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(found ? APK : new byte[0]);
            }
        });
        http.start();
        servers = TestServers.start(TestServers.sampleDataWith("<UseNotes>1</UseNotes>", "<UseNotes>1</UseNotes>"
                + "<RequiredAppVersionAndroid>" + version + "</RequiredAppVersionAndroid>"
                + "<RequiredAppUrlAndroid>http://127.0.0.1:" + http.getAddress().getPort() + "/</RequiredAppUrlAndroid>"));
        return (HomeActivity) servers.login().get();
    }

    @After
    public void stopHttp() {
        http.stop(0);
    }

    /** Accepts the offered update (Home may show an alarm warning over it) and returns its dialog. */
    private static AlertDialog acceptUpdate(HomeActivity home) {
        AlertDialog offer = null;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && message((AlertDialog) d).equals(home.getString(R.string.mApplicationUpdateMsg))) {
                offer = (AlertDialog) d;
            }
        }
        assertNotNull("no update offered", offer);
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return offer;
    }

    @Test
    public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        HomeActivity home = loginRequiring("3.11.17");
        acceptUpdate(home);

        TestServers.waitFor("the download " + requested, () -> new File(Environment.getExternalStorageDirectory(), "appdownload/CareApp_3.11.17.apk").exists(), 20000);
        Intent install = TestServers.awaitStarted(i -> Intent.ACTION_VIEW.equals(i.getAction()), 20000);
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(Environment.getExternalStorageDirectory(), "appdownload/CareApp_3.11.17.apk");
        assertEquals(apk.getPath(), install.getData().getPath());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        assertEquals(Set.of("/CareApp_3.11.17.apk"), new HashSet<>(requested));
    }

    @Test
    public void failedDownloadSaysSo() throws Exception {
        HomeActivity home = loginRequiring("3.11.18");
        AlertDialog offer = acceptUpdate(home);

        TestServers.waitFor("the download error", () -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && d instanceof AlertDialog && message((AlertDialog) d).equals(home.getString(R.string.unableappComplete))), 20000);
        assertEquals(Set.of("/CareApp_3.11.18.apk"), new HashSet<>(requested));
    }

    private static String message(AlertDialog dialog) {
        return shadowOf(dialog).getMessage().toString();
    }
}

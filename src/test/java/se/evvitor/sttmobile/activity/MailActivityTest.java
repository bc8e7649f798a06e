package se.evvitor.sttmobile.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.TestServers;

/** Support mail to an SMTP server on 127.0.0.1 (Debian's python3-aiosmtpd, which prints what it receives). */
@RunWith(RobolectricTestRunner.class)
public class MailActivityTest {
    private final StringBuffer smtpOutput = new StringBuffer();
    private Process smtp;

    @Before
    public void startSmtpServer() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        smtp = new ProcessBuilder("/usr/bin/python3", "-u", "-m", "aiosmtpd", "-n", "-l", "127.0.0.1:" + port)
                .redirectErrorStream(true).start();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(smtp.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    smtpOutput.append(line).append('\n');
                }
            } catch (Exception e) {
                smtpOutput.append(e);
            }
        });
        reader.setDaemon(true);
        reader.start();
        // JavaMail's settings, which Mailer reads
        System.setProperty("mail.smtp.host", "127.0.0.1");
        System.setProperty("mail.smtp.port", String.valueOf(port));
        TestServers.waitFor("the SMTP server", () -> {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        }, 20000);
    }

    @After
    public void stopServer() {
        smtp.destroy();
    }

    @Test
    public void loginMenuMailsTheLogAndTheScreenshot() throws Exception {
        // (Home's menu opens the mail screen only during an ongoing visit: SessionManager.isDatabaseReady)
        LoginActivity login = TestServers.openLogin().get();
        TestServers.pickMenuItem(login, R.id.login_menu, R.string.menuMailtome);
        // the screenshot stays in the app's own files, out of reach of other apps
        assertTrue(new File(login.getFilesDir(), "picture.jpg").exists());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "picture.jpg").exists());

        MailActivity mail = TestServers.startedScreen(MailActivity.class);
        ((EditText) mail.findViewById(R.id.mail_reason)).setText("Door code missing");
        mail.findViewById(R.id.mail_send).performClick();
        TestServers.waitFor("the mails to be sent", mail::isFinishing, 30000);

        String received = smtpOutput.toString();
        assertTrue(received, received.contains("Reason to mail : Door code missing"));
        assertTrue(received, received.contains("log.recipient1@company.example"));
        assertTrue(received, received.contains("filename=picture.jpg"));
        assertTrue(received, received.contains("log.recipient1@group.example"));
    }
}

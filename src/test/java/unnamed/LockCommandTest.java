package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothSocket;

import se.jalrizo.mobile.commonlock.LockException;

/**
 * Classic lock exchanges through the program's own connection factory and RFCOMM transport. The
 * test plays the lock on the other end of the socket: it decodes the app's frames and answers
 * with frames built here from the protocol (192, payload and checksum escaped by 125 and x^32,
 * 193; reply header u8 status | u16 battery mV | u8 low | u8 bad | date[6] | u32 payloadLength).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LockCommandTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final byte[] KEY = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16};
    // the key window, and the lock's clock inside it
    private static final byte[] FROM = {20, 1, 1, 0, 0, 0};
    private static final byte[] UNTIL = {99, 12, 31, 23, 59, 0};
    private static final byte[] LOCK_CLOCK = {24, 5, 6, 7, 8, 9};
    // contains the escape byte and both frame markers
    private static final byte[] CHALLENGE = {0x11, 125, (byte) 192, 0x22, (byte) 193, 0x33, 0x44, 0x55};

    private final ExecutorService app = Executors.newSingleThreadExecutor();
    private final LockCredential credential = new LockCredential(date(FROM), date(UNTIL), ADDRESS, KEY);
    private Connection connection;
    private InputStream fromApp;
    private OutputStream toApp;

    @Before
    public void connect() throws IOException {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        connection = SharedStateHolder.getShared().openConnection(ADDRESS, false);
        ShadowBluetoothSocket socket = shadowOf(BluetoothLockConnection.socket);
        fromApp = socket.getOutputStreamSink();
        toApp = socket.getInputStreamFeeder();
    }

    @After
    public void close() {
        app.shutdownNow();
        connection.reset();
    }

    @Test
    public void unlockWithKeyLogsInAnswersTheChallengeAndReadsTheBattery() throws Exception {
        ResetOperation unlock = new ResetOperation();
        Future<?> run = app.submit(() -> {
            new LockCommand(credential, new ServerAuth("u", null), unlock, 1).process(credential, connection);
            return null;
        });

        login();
        reply(header(0, 5400, 1, 0, 0));             // cmd 40 accepted
        assertArrayEquals(bytes(0, 12, 0, 0, 0, 0, 0), readFrame());
        reply(header(0, 5400, 1, 0, 2), bytes(0, 1)); // not pending, succeeded
        run.get(10, TimeUnit.SECONDS);

        assertEquals(5400, unlock.getSessionId());
        assertTrue(unlock.isReady());
        assertFalse(unlock.isActive());
    }

    @Test
    public void lockErrorStatusReachesTheCallerWithItsCode() throws Exception {
        Future<?> run = app.submit(() -> {
            new LockCommand(credential, new ServerAuth("u", null), new ResetOperation(), 1).process(credential, connection);
            return null;
        });

        login();
        reply(header(7, 5400, 0, 0, 0));             // cmd 40 refused
        try {
            run.get(10, TimeUnit.SECONDS);
            fail("no LockException");
        } catch (java.util.concurrent.ExecutionException e) {
            assertTrue(e.getCause() instanceof LockException);
            assertEquals(7, ((LockException) e.getCause()).getCode());
        }
    }

    @Test
    public void replyFramesAreUnescapedAndChecksummed() throws Exception {
        BoostPacket config = new BoostPacket();
        Future<?> run = app.submit(() -> {
            config.process(credential, connection);
            return null;
        });

        assertArrayEquals(bytes(0, 50, 0, 0, 0, 0, 0), readFrame());
        // battery 0x17C0 and the values 0x7D, 0xC1 below go out escaped
        byte[] settings = bytes(1, 0, 0x1D, 0x4C, 0x19, 0x00, 0x00, 0xC1, 0x00, 0x7D, 1, 3,
                'A', 'B', '1', '2', '3', '4', '5', '6', '7', '8', 0x1B, 0x58);
        reply(header(0, 0x17C0, 0, 1, settings.length), settings);
        run.get(10, TimeUnit.SECONDS);

        assertEquals(0x17C0, config.getSessionId());
        assertTrue(config.isActive());
        LockSettings read = config.getSettings();
        assertEquals(7500, read.batteryGoodLevelThreshold);
        assertEquals(193, read.sessionMaxTime);
        assertEquals(125, read.minimumWakeTime);
        assertEquals("AB12345678", new String(read.serialNumber, "US-ASCII"));
        assertEquals(7000, read.batteryLowLevel);

        // a frame whose checksum does not match its bytes is refused
        BoostPacket damaged = new BoostPacket();
        run = app.submit(() -> {
            damaged.process(credential, connection);
            return null;
        });
        readFrame();
        byte[] frame = frame(concat(header(0, 5400, 0, 0, settings.length), settings));
        frame[frame.length - 2]++;
        toApp.write(frame);
        toApp.flush();
        try {
            run.get(10, TimeUnit.SECONDS);
            fail("bad checksum accepted");
        } catch (java.util.concurrent.ExecutionException e) {
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().startsWith("Bad checksum"));
        }
    }

    @Test
    public void aReplyThatStallsMidFrameIsCutOffAtItsDeadline() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
             Socket lockSide = new Socket(server.getInetAddress(), server.getLocalPort());
             Socket appSide = server.accept()) {
            // the lock starts a frame and goes quiet
            lockSide.getOutputStream().write(bytes(192, 0, 0x15));
            Future<Integer> read = app.submit(() -> new TimedMessageStream(appSide.getInputStream(), 1000).read());
            try {
                read.get(20, TimeUnit.SECONDS);
                fail("a stalled frame was read");
            } catch (java.util.concurrent.ExecutionException e) {
                assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof IOException);
            }
        }
    }

    /** Plays the lock's side of the login: cmd 10 with cmd 40 in one frame, challenge, digest. */
    private void login() throws Exception {
        byte[] request = readFrame();
        assertArrayEquals(bytes(0, 10, 0, 0, 0, 19), Arrays.copyOfRange(request, 0, 6));
        assertArrayEquals(FROM, Arrays.copyOfRange(request, 6, 12));
        assertArrayEquals(UNTIL, Arrays.copyOfRange(request, 12, 18));
        assertArrayEquals(bytes(1, 1, 0, 40, 0, 0, 0, 0, 0), Arrays.copyOfRange(request, 24, request.length));
        reply(header(0, 5400, 0, 0, CHALLENGE.length), CHALLENGE);

        byte[] answer = readFrame();
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update(KEY);
        byte[] digest = Arrays.copyOf(sha.digest(CHALLENGE), 16);
        assertArrayEquals(concat(bytes(0, 11, 0, 0, 0, 16), digest, bytes(0)), answer);
    }

    /** Reads one frame from the app, checks its checksum and returns the unescaped payload. */
    private byte[] readFrame() throws Exception {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        int b = next();
        assertEquals(192, b);
        while ((b = next()) != 193) {
            payload.write(b == 125 ? next() ^ 32 : b);
        }
        byte[] bytes = payload.toByteArray();
        int sum = 0;
        for (int i = 0; i < bytes.length - 1; i++) {
            sum += bytes[i] & 255;
        }
        assertEquals("checksum", sum % 256, bytes[bytes.length - 1] & 255);
        return Arrays.copyOf(bytes, bytes.length - 1);
    }

    /** Next byte from the app; fails instead of blocking when the app sends nothing. */
    private int next() throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (fromApp.available() == 0) {
            assertTrue("no bytes from the app", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
        return fromApp.read();
    }

    private void reply(byte[]... parts) throws IOException {
        toApp.write(frame(concat(parts)));
        toApp.flush();
    }

    private static byte[] frame(byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(192);
        int sum = 0;
        for (byte p : payload) {
            sum += p & 255;
        }
        byte[] body = Arrays.copyOf(payload, payload.length + 1);
        body[payload.length] = (byte) sum;
        for (byte p : body) {
            int v = p & 255;
            if (v == 125 || v == 192 || v == 193) {
                out.write(125);
                v ^= 32;
            }
            out.write(v);
        }
        out.write(193);
        return out.toByteArray();
    }

    private static byte[] header(int status, int batteryMv, int low, int bad, int payloadLength) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeByte(status);
        out.writeShort(batteryMv);
        out.writeByte(low);
        out.writeByte(bad);
        out.write(LOCK_CLOCK);
        out.writeInt(payloadLength);
        return bytes.toByteArray();
    }

    private static byte[] bytes(int... values) {
        byte[] bytes = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            bytes[i] = (byte) values[i];
        }
        return bytes;
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static Date date(byte[] d) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(2000 + d[0], d[1] - 1, d[2], d[3], d[4], d[5]);
        return calendar.getTime();
    }
}

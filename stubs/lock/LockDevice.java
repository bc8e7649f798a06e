package lock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Stand-in for one door lock, for runs and tests on machines without the device; not the real
 * lock. It answers the app's classic RFCOMM frames (handleFrame, serve) and its BLE GATT writes
 * (openGatt: login and challenge on characteristic 3001, commands and status notifications on 3002),
 * and keeps its state (locked, battery, configuration, firmware version, log) between commands and
 * connections.
 * Keys are checked as in the field: K = SHA-256(psk ++ date6(from) ++ date6(until))[0..16], the key
 * the server replacement hands out, and the answer to a challenge C is SHA-256(K ++ C)[0..16].
 * Choices where the app leaves the lock's side open (classic status codes, log rows, BLE
 * firmware hand-over) are marked "chosen here".
 */
public final class LockDevice {
    /** Classic reply status codes. Chosen here: 70 has the app's own meaning; 72-74 are chosen. */
    public static final int OK = 0, CLOCK_OUTSIDE_KEY = 70, WRONG_DIGEST = 72, NEEDS_LOGIN = 73, BAD_REQUEST = 74;
    public static final String SERVICE_UUID = "00003000-1212-efde-1523-785feabcd124";
    public static final String AUTH_UUID = "00003001-1212-efde-1523-785feabcd124";
    public static final String COMMAND_UUID = "00003002-1212-efde-1523-785feabcd124";
    /** How long the motor runs; a status poll before then reports "pending". */
    static final long MOTOR_MS = 300, REBOOT_MS = 1000;
    /** The flag (04, BYTE_BACKUP_CONFIGURATION) of the admin visit's unlock and lock commands. */
    static final int ADMIN_FLAG = 0x04;
    /** Chosen here: an empty BLE command after login starts a firmware upgrade when 01 follows in time, else unlocks. */
    static final long FIRMWARE_GRACE_MS = 300;

    private static final Map<String, LockDevice> LOCKS = new LinkedHashMap<>();
    /** Firmware images of the data file by version: the images the locks accept. */
    private static final Map<String, byte[]> FIRMWARE = new HashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    public final String address;
    /** The server's device type: 5-9 are BLE locks (also the BLE product id), others classic. */
    public final int type;
    public final boolean ble;
    public final String serial;
    private final byte[] psk;

    public volatile boolean locked = true;
    public volatile boolean inRange = true;
    public volatile int batteryMv;
    public volatile long clockOffsetMs;
    public volatile String firmware;
    /** Classic configuration (type 51 layout, 14 bytes) and timings (type 54 reply, 29 bytes). */
    private byte[] config;
    private byte[] timings;
    /** BLE parameters 2..20 of the configuration screen, blocked addresses, energy used. */
    private final Map<Integer, Integer> params = new HashMap<>();
    private final TreeSet<String> blocked = new TreeSet<>();
    private int energy;
    private final List<long[]> log = new ArrayList<>();
    private long operationEnds;
    private boolean operationOk = true;
    private boolean firmwareRequested;

    public LockDevice(String address, byte[] psk, int type, String serial, String firmware, int holdTime, boolean lowBattery) {
        this.address = colons(address);
        this.psk = psk;
        this.type = type;
        this.ble = type >= 5 && type <= 9;
        this.serial = serial;
        this.firmware = firmware.isEmpty() ? (ble ? "1.0.0" : "H1_S2_BC1.0.0_NEC1.0.0") : firmware;
        batteryMv = ble ? (lowBattery ? 4600 : 6000) : (lowBattery ? 7200 : 7800);
        ByteBuffer c = ByteBuffer.allocate(14);
        c.put((byte) 1).put((byte) 0).putShort((short) 7500).putShort((short) 6400).putShort((short) 30)
                .putShort((short) 5).put((byte) 1).put((byte) 1).putShort((short) 7000);
        config = c.array();
        ByteBuffer t = ByteBuffer.allocate(29);
        for (int v : new int[] {100, 100, 3000, 3000, 800, 40, 50, 800, 40, 50, 1200, 1500, 60}) {
            t.putShort((short) v);
        }
        timings = t.put((byte) 20).putShort((short) (holdTime * 100)).array(); // the hold time in hundredths of a second
        int[] defaults = {1, 22, 7, 1, 0, holdTime, 1, 0, 24, 0x8000};
        for (int i = 0; i < defaults.length; i++) {
            params.put(2 * i + 2, defaults[i]);
        }
    }

    // ------------------------------------------------------------------ registry

    /** Reads the locks (address, psk, type, serial, installed, holdTime, battStatus) and firmware of the server's data file. */
    public static synchronized List<LockDevice> load(File dataFile) throws Exception {
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile).getDocumentElement();
        NodeList fw = root.getElementsByTagName("firmware");
        for (int i = 0; i < fw.getLength(); i++) {
            Element f = (Element) fw.item(i);
            FIRMWARE.put(f.getAttribute("version"), Base64.getDecoder().decode(f.getTextContent().replaceAll("\\s", "")));
        }
        List<LockDevice> out = new ArrayList<>();
        NodeList l = root.getElementsByTagName("lock");
        for (int i = 0; i < l.getLength(); i++) {
            Element e = (Element) l.item(i);
            String hold = e.getAttribute("holdTime");
            LockDevice d = new LockDevice(e.getAttribute("address"), Base64.getDecoder().decode(e.getAttribute("psk")),
                    Integer.parseInt(e.getAttribute("type")), e.getAttribute("serial"), e.getAttribute("installed"),
                    hold.isEmpty() ? 5 : Integer.parseInt(hold), "LOW".equals(e.getAttribute("battStatus")));
            LOCKS.put(d.address, d);
            out.add(d);
        }
        return out;
    }

    public static synchronized void add(LockDevice lock) {
        LOCKS.put(lock.address, lock);
    }

    public static synchronized LockDevice find(String address) {
        return address == null ? null : LOCKS.get(colons(address));
    }

    public static synchronized List<LockDevice> all() {
        return new ArrayList<>(LOCKS.values());
    }

    public static synchronized void clear() {
        LOCKS.clear();
        FIRMWARE.clear();
    }

    static String colons(String address) {
        String hex = address.replace(":", "").toUpperCase();
        return hex.replaceAll("(..)(?!$)", "$1:");
    }

    // ------------------------------------------------------------------ state for tests

    public synchronized byte[] config() {
        return config.clone();
    }

    public synchronized byte[] timings() {
        return timings.clone();
    }

    public synchronized int param(int type) {
        return params.getOrDefault(type, 0);
    }

    /** Log entries as {time ms, code (request type), level (0 ok, 1 refused)}. */
    public synchronized List<long[]> log() {
        return new ArrayList<>(log);
    }

    public synchronized boolean isBlocked(String address) {
        return blocked.contains(address.replace(":", "").toUpperCase());
    }

    /** Radio name: the app labels nSTT normal and lSTT low battery. */
    public String name() {
        return (lowBattery() ? "lSTT" : "nSTT") + serial;
    }

    /** Advertisement: flags, then manufacturer data 09 12 followed by the address (the app looks for 09:12:18:E2:88). */
    public byte[] scanRecord() {
        ByteBuffer b = ByteBuffer.allocate(13).put(new byte[] {2, 1, 6, 9, (byte) 0xFF, 0x09, 0x12});
        for (String part : address.split(":")) {
            b.put((byte) Integer.parseInt(part, 16));
        }
        return b.array();
    }

    long clock() {
        return System.currentTimeMillis() + clockOffsetMs;
    }

    private synchronized boolean lowBattery() {
        return ble ? batteryMv < 4800 : batteryMv < ByteBuffer.wrap(config).getShort(2);
    }

    private void addLog(int code, boolean refused) {
        log.add(new long[] {clock(), code, refused ? 1 : 0});
        if (log.size() > 500) {
            log.remove(0);
        }
    }

    /** The window key the server hands out for this lock. */
    byte[] windowKey(long from, long until) {
        return sha16(psk, date6(from), date6(until));
    }

    static byte[] sha16(byte[]... parts) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            for (byte[] p : parts) {
                sha.update(p);
            }
            return Arrays.copyOf(sha.digest(), 16);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** yy-2000, MM (1-12), dd, HH, mm, ss in local time, as the app writes dates. */
    static byte[] date6(long time) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        return new byte[] {(byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
                (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
                (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)};
    }

    static long readDate6(byte[] b, int at) {
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set((b[at] & 255) + 2000, (b[at + 1] & 255) - 1, b[at + 2] & 255, b[at + 3] & 255, b[at + 4] & 255, b[at + 5] & 255);
        return c.getTimeInMillis();
    }

    /** Firmware matching an image of the data file: the version string after the update, or null. */
    private String install(byte[] image) {
        for (Map.Entry<String, byte[]> f : FIRMWARE.entrySet()) {
            if (Arrays.equals(f.getValue(), image)) {
                Map<String, String> parts = new LinkedHashMap<>();
                for (String s : (firmware + "_" + f.getKey()).split("_")) {
                    parts.put(s.replaceAll("[0-9.].*", ""), s);
                }
                return ble ? f.getKey() : String.join("_", parts.values());
            }
        }
        return null;
    }

    /** Reply of type 60: NEC version x.y.z, BC major.minor, software type (S), hardware type (H). */
    private byte[] versionBytes() {
        int[] nec = part("NEC"), bc = part("BC");
        int sw = part("S")[0], hw = part("H")[0];
        return new byte[] {(byte) nec[0], (byte) nec[1], (byte) nec[2], (byte) bc[0], (byte) bc[1],
                (byte) (sw >> 8), (byte) sw, (byte) (hw >> 8), (byte) hw};
    }

    /** The numbers of one part of the firmware version, e.g. "NEC2.5.0" gives 2, 5, 0. */
    private int[] part(String name) {
        int[] v = new int[3];
        for (String s : firmware.split("_")) {
            if (s.matches(name + "[0-9.]+")) {
                String[] n = s.substring(name.length()).split("\\.");
                for (int i = 0; i < 3 && i < n.length; i++) {
                    v[i] = Integer.parseInt(n[i]);
                }
            }
        }
        return v;
    }

    // ------------------------------------------------------------------ classic RFCOMM

    /** Answers frames read from fromApp on toApp in a daemon thread until either stream ends. */
    public void serve(final InputStream fromApp, final OutputStream toApp) {
        Thread t = new Thread(() -> {
            Session session = new Session();
            ByteArrayOutputStream frame = null;
            boolean escaped = false;
            try {
                for (int b; (b = fromApp.read()) != -1; ) {
                    if (b == 0xC0) {
                        frame = new ByteArrayOutputStream();
                    } else if (b == 0x7D) {
                        escaped = true;
                    } else if (b == 0xC1 && frame != null) {
                        byte[] raw = frame.toByteArray();
                        frame = null;
                        int sum = 0;
                        for (int i = 0; i < raw.length - 1; i++) {
                            sum += raw[i] & 255;
                        }
                        // a frame with a bad checksum is dropped unanswered
                        if (raw.length > 0 && (sum & 255) == (raw[raw.length - 1] & 255)) {
                            toApp.write(encodeFrame(session.handleFrame(Arrays.copyOf(raw, raw.length - 1))));
                            toApp.flush();
                        }
                    } else if (frame != null) {
                        frame.write(escaped ? b ^ 0x20 : b);
                        escaped = false;
                    }
                }
            } catch (IOException e) {
                // the app closed the connection
            } finally {
                try {
                    toApp.close();
                } catch (IOException ignored) {
                }
            }
        }, "lock " + address);
        t.setDaemon(true);
        t.start();
    }

    /** 0xC0, escaped (payload ++ checksum), 0xC1, as the app's FrameEncoder. */
    public static byte[] encodeFrame(byte[] payload) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0xC0);
        int sum = 0;
        for (int i = 0; i <= payload.length; i++) {
            int b = i < payload.length ? payload[i] & 255 : sum & 255;
            sum += b;
            if (b == 0x7D || b == 0xC0 || b == 0xC1) {
                out.write(0x7D);
                b ^= 0x20;
            }
            out.write(b);
        }
        out.write(0xC1);
        return out.toByteArray();
    }

    /** One classic connection: its login (challenge, key window) and the commands sent with it. */
    public Session connect() {
        return new Session();
    }

    public final class Session {
        private byte[] challenge;
        private long from, until;
        private Deque<byte[]> following = new ArrayDeque<>();
        private boolean authenticated;
        private int logCursor;
        private byte[] image;
        private boolean[] received;

        /** One unescaped frame without checksum (one or more requests: u16 type, u32 length, payload, u8 flags) to one reply. */
        public byte[] handleFrame(byte[] frame) {
            synchronized (LockDevice.this) {
                return handle(frame);
            }
        }

        private byte[] handle(byte[] frame) {
            Deque<byte[]> requests = new ArrayDeque<>();
            ByteBuffer b = ByteBuffer.wrap(frame);
            while (b.remaining() >= 7) {
                int start = b.position();
                b.getShort();
                int length = b.getInt();
                if (length < 0 || length + 1 > b.remaining()) {
                    return reply(BAD_REQUEST, null);
                }
                b.position(b.position() + length + 1);
                requests.add(Arrays.copyOfRange(frame, start, b.position()));
            }
            if (requests.isEmpty() || b.hasRemaining()) {
                return reply(BAD_REQUEST, null);
            }
            return handle(requests.poll(), requests);
        }

        private byte[] handle(byte[] request, Deque<byte[]> rest) {
            ByteBuffer b = ByteBuffer.wrap(request);
            int type = b.getShort() & 0xFFFF;
            byte[] p = new byte[b.getInt()];
            b.get(p);
            boolean needsLogin = type == 20 || type == 22 || type == 40 || type == 41 || type >= 61 && type <= 63;
            if (needsLogin && !authenticated) {
                addLog(type, true);
                return reply(NEEDS_LOGIN, null);
            }
            switch (type) {
                case 10: // login: from[6] until[6] now[6] 01; the commands after it wait for the digest
                    if (p.length < 18) {
                        return reply(BAD_REQUEST, null);
                    }
                    from = readDate6(p, 0);
                    until = readDate6(p, 6);
                    challenge = new byte[16];
                    RANDOM.nextBytes(challenge);
                    following = rest;
                    authenticated = false;
                    return reply(OK, challenge);
                case 11: { // digest of key ++ challenge
                    byte[] expected = challenge == null ? null : sha16(windowKey(from, until), challenge);
                    challenge = null;
                    Deque<byte[]> next = following;
                    following = new ArrayDeque<>();
                    if (expected == null || !Arrays.equals(expected, p)) {
                        addLog(11, true);
                        return reply(WRONG_DIGEST, null);
                    }
                    if (clock() < from || clock() >= until) {
                        addLog(11, true);
                        return reply(CLOCK_OUTSIDE_KEY, null);
                    }
                    authenticated = true;
                    return next.isEmpty() ? reply(OK, null) : handle(next.poll(), next);
                }
                case 12: { // status poll: pending, success
                    boolean pending = System.currentTimeMillis() < operationEnds;
                    return reply(OK, new byte[] {(byte) (pending ? 1 : 0), (byte) (!pending && operationOk ? 1 : 0)});
                }
                case 21:
                    return reply(OK, null);
                case 22: // log count
                    logCursor = 0;
                    return reply(OK, ByteBuffer.allocate(2).putShort((short) log.size()).array());
                case 20: { // the rest of the log: date[6] name[6] level code u16 0
                    ByteBuffer out = ByteBuffer.allocate(16 * (log.size() - logCursor));
                    for (; logCursor < log.size(); logCursor++) {
                        long[] e = log.get(logCursor);
                        out.put(date6(e[0])).put(String.format("%-6s", "T" + e[1]).getBytes()).put((byte) e[2])
                                .put((byte) e[1]).putShort((short) 0);
                    }
                    return reply(OK, out.array());
                }
                case 40: // unlock
                case 41: // lock
                    locked = type == 41;
                    operationEnds = System.currentTimeMillis() + MOTOR_MS;
                    operationOk = true;
                    addLog(type, false);
                    return reply(OK, null);
                case 50: { // configuration and serial
                    byte[] s = Arrays.copyOf(String.format("%-10s", serial).getBytes(), 10);
                    ByteBuffer out = ByteBuffer.allocate(config.length + 10);
                    out.put(config, 0, 12).put(s).put(config, 12, config.length - 12);
                    return reply(OK, out.array());
                }
                case 51:
                    if (p.length != 12 && p.length != 14) {
                        return reply(BAD_REQUEST, null);
                    }
                    System.arraycopy(p, 0, config, 0, p.length);
                    addLog(type, false);
                    return reply(OK, null);
                case 54:
                    return reply(OK, timings);
                case 55: { // 13 u16 (0xFFFF keeps the 11th), then boost u8 and hold time s16 when sent
                    if (p.length < 26 || p.length > 29) {
                        return reply(BAD_REQUEST, null);
                    }
                    for (int i = 0; i < 26; i += 2) {
                        if (i != 20 || (p[i] & p[i + 1] & 255) != 255) {
                            timings[i] = p[i];
                            timings[i + 1] = p[i + 1];
                        }
                    }
                    int tail = p.length - 26;
                    System.arraycopy(p, 26, timings, tail == 2 ? 27 : 26, tail);
                    addLog(type, false);
                    return reply(OK, null);
                }
                case 60:
                    return reply(OK, versionBytes());
                case 61: { // target, total size, checksum, last block index, signature
                    int total = p.length < 11 ? 0 : ByteBuffer.wrap(p).getInt(1);
                    if (total <= 0 || total > 1 << 24) {
                        return reply(BAD_REQUEST, null);
                    }
                    image = new byte[total];
                    received = new boolean[total];
                    return reply(OK, null);
                }
                case 62: { // offset u32, size u16, 128 data bytes
                    ByteBuffer d = ByteBuffer.wrap(p);
                    int offset = p.length >= 6 ? d.getInt() : -1;
                    int size = p.length >= 6 ? d.getShort() & 0xFFFF : 0;
                    if (image == null || offset < 0 || size > d.remaining() || offset + size > image.length) {
                        return reply(BAD_REQUEST, null);
                    }
                    d.get(image, offset, size);
                    Arrays.fill(received, offset, offset + size, true);
                    return reply(OK, null);
                }
                case 63: { // end of image: the lock installs it and restarts; the poll after reconnecting tells the result
                    if (image == null) {
                        return reply(BAD_REQUEST, null);
                    }
                    boolean complete = true;
                    for (boolean r : received) {
                        complete &= r;
                    }
                    String version = complete ? install(image) : null;
                    firmware = version != null ? version : firmware;
                    operationOk = version != null;
                    operationEnds = System.currentTimeMillis() + REBOOT_MS;
                    image = null;
                    addLog(type, version == null);
                    return reply(OK, null);
                }
                default:
                    return reply(BAD_REQUEST, null);
            }
        }

        /** Header: u8 status, u16 battery mV, u8 low, u8 bad, lock clock date[6], u32 payload length; then the payload. */
        private byte[] reply(int status, byte[] payload) {
            payload = payload == null ? new byte[0] : payload;
            int mv = batteryMv;
            ByteBuffer b = ByteBuffer.allocate(15 + payload.length);
            b.put((byte) status).putShort((short) mv).put((byte) (lowBattery() ? 1 : 0))
                    .put((byte) (mv < ByteBuffer.wrap(config).getShort(4) ? 1 : 0)).put(date6(clock()))
                    .putInt(payload.length).put(payload);
            return b.array();
        }
    }

    // ------------------------------------------------------------------ BLE GATT

    /** What the lock can do to its GATT peer: notify a characteristic, act later, drop the link. */
    public interface GattPeer {
        void notify(String characteristicUuid, byte[] value);

        void later(long millis, Runnable action);

        void drop();
    }

    public GattSession openGatt(GattPeer peer) {
        return new GattSession(peer);
    }

    public final class GattSession {
        private static final int IDLE = 0, CHALLENGED = 1, AUTHENTICATED = 2, OPERATED = 3, LOG_OFFERED = 4,
                FIRMWARE_OFFERED = 5, FIRMWARE_RECEIVING = 6;
        private final GattPeer peer;
        private int state = IDLE;
        private byte[] challenge;
        private long from, until;
        private final ByteArrayOutputStream image = new ByteArrayOutputStream();

        GattSession(GattPeer peer) {
            this.peer = peer;
        }

        /** A write of the app to characteristic uuid (lower-case UUID string). */
        public void onWrite(String uuid, byte[] v) {
            synchronized (LockDevice.this) {
                if (AUTH_UUID.equals(uuid)) {
                    onAuthWrite(v);
                } else if (COMMAND_UUID.equals(uuid)) {
                    onCommand(v);
                }
            }
        }

        private void onAuthWrite(byte[] v) {
            if (state == FIRMWARE_RECEIVING) {
                image.write(v, 0, v.length);
                byte[] img = image.toByteArray();
                String version = install(img);
                int longest = 0;
                for (byte[] f : FIRMWARE.values()) {
                    longest = Math.max(longest, f.length);
                }
                if (version != null) { // installed: the lock restarts
                    firmware = version;
                    firmwareRequested = false;
                    addLog(63, false);
                    state = IDLE;
                    peer.drop();
                } else if (img.length >= longest) {
                    firmwareRequested = false;
                    addLog(63, true);
                    state = IDLE;
                    peer.notify(COMMAND_UUID, new byte[] {4});
                }
            } else if (v.length == 20) { // login: from, until, now (u32 LE seconds), 6 zero bytes, u16 version
                ByteBuffer b = ByteBuffer.wrap(v).order(ByteOrder.LITTLE_ENDIAN);
                from = (b.getInt(0) & 0xFFFFFFFFL) * 1000;
                until = (b.getInt(4) & 0xFFFFFFFFL) * 1000;
                challenge = new byte[16];
                RANDOM.nextBytes(challenge);
                state = CHALLENGED;
                peer.notify(AUTH_UUID, challenge);
            } else if (v.length == 16 && state == CHALLENGED) { // 0 ok, 1 wrong digest, 2 clock outside the key's window
                int result = !Arrays.equals(sha16(windowKey(from, until), challenge), v) ? 1
                        : clock() < from || clock() >= until ? 2 : 0;
                state = result == 0 ? AUTHENTICATED : IDLE;
                if (result != 0) {
                    addLog(11, true);
                }
                peer.notify(AUTH_UUID, new byte[] {(byte) result});
            }
        }

        private void onCommand(byte[] v) {
            if (v.length == 0 && state == AUTHENTICATED) {
                firmwareRequested = true;
                state = FIRMWARE_OFFERED;
                peer.notify(COMMAND_UUID, new byte[] {2});
                peer.later(FIRMWARE_GRACE_MS, () -> {
                    synchronized (LockDevice.this) {
                        if (state == FIRMWARE_OFFERED) {
                            firmwareRequested = false;
                            operate(1, true);
                        }
                    }
                });
            } else if (v.length == 0 && state == OPERATED) {
                state = LOG_OFFERED;
                peer.notify(COMMAND_UUID, new byte[] {3, 0, 2});
            } else if (v.length == 0 && state == LOG_OFFERED) { // rows: u32 LE time, code, level, 6 spaces
                for (long[] e : log) {
                    peer.notify(COMMAND_UUID, ByteBuffer.allocate(14).order(ByteOrder.LITTLE_ENDIAN).put((byte) 3)
                            .put((byte) 2).putInt((int) (e[0] / 1000)).put((byte) e[1]).put((byte) e[2])
                            .put("      ".getBytes()).array());
                }
                peer.notify(COMMAND_UUID, new byte[] {3, 2});
                state = AUTHENTICATED;
            } else if (v.length == 1 && v[0] == 1 && state == FIRMWARE_OFFERED) {
                image.reset();
                state = FIRMWARE_RECEIVING;
                peer.notify(COMMAND_UUID, new byte[] {1});
            } else if (v.length == 3 && v[0] == 0) { // 00 op flags: op 0 engage, 1 disengage, 2 status; 0 and 1 need the login
                // or the admin visit's backup-configuration flag, which the app sends without a login
                operate(v[1], v[1] == 2 || state >= AUTHENTICATED || (v[2] & ADMIN_FLAG) != 0);
            } else if (v.length == 7 && v[0] == 0) { // firmware header after a reconnect: 00 len32 offset16
                state = firmwareRequested ? FIRMWARE_OFFERED : state;
                peer.notify(COMMAND_UUID, new byte[] {(byte) (firmwareRequested ? 2 : 5)});
            } else if (v.length >= 2 && v[0] == 1) {
                onConfiguration(v);
            } else if (v.length == 2 && v[0] == 2) { // information
                byte[] text = v[1] == 4 ? firmware.getBytes() : v[1] == 2 ? serial.getBytes() : v[1] == 5 ? "0".getBytes() : null;
                if (text != null) {
                    peer.notify(COMMAND_UUID, ByteBuffer.allocate(2 + text.length).put(v).put(text).array());
                } else if (v[1] == 6) {
                    peer.notify(COMMAND_UUID, new byte[] {2, 6, (byte) type});
                } else {
                    peer.notify(COMMAND_UUID, ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN).put(v)
                            .put((byte) batteryState()).put((byte) 21).putShort((short) batteryMv).array());
                }
            } else if (v.length >= 2 && v[0] == 5) { // 05 01 mac[6] blocks an address, 05 00 clears the list
                if (v[1] == 1 && v.length == 8) {
                    StringBuilder a = new StringBuilder();
                    for (int i = 7; i >= 2; i--) { // the app sends the address least significant byte first
                        a.append(String.format("%02X", v[i]));
                    }
                    blocked.add(a.toString());
                } else if (v[1] == 0) {
                    blocked.clear();
                }
                peer.notify(COMMAND_UUID, new byte[] {5, 0});
            }
        }

        /** 01 00 t (read), 01 01 t v (write), 01 02 (read clock), 01 03 seconds (set clock); numbers little-endian. */
        private void onConfiguration(byte[] v) {
            ByteBuffer b = ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN).put(v, 0, Math.min(v.length, 6));
            ByteBuffer in = ByteBuffer.wrap(v).order(ByteOrder.LITTLE_ENDIAN);
            if (v[1] == 0 && v.length == 4) {
                b.putShort(4, (short) param(in.getShort(2)));
            } else if (v[1] == 1 && v.length == 6) {
                params.put((int) in.getShort(2), in.getShort(4) & 0xFFFF);
                addLog(51, false);
            } else if (v[1] == 2) {
                b.putInt(2, (int) (clock() / 1000));
            } else if (v[1] == 3 && v.length == 6) {
                clockOffsetMs = (in.getInt(2) & 0xFFFFFFFFL) * 1000 - System.currentTimeMillis();
            } else {
                return;
            }
            peer.notify(COMMAND_UUID, b.array());
        }

        private int batteryState() {
            return batteryMv >= 4800 ? 0 : batteryMv >= 4400 ? 1 : batteryMv >= 4000 ? 2 : 3;
        }

        /** Runs op (0 engage, 1 disengage, 2 none) and notifies 00 03 status battery temp warnings mV energy (status 5: refused). */
        private void operate(int op, boolean allowed) {
            int status = allowed && op >= 0 && op <= 2 ? 0 : 5;
            if (status == 0 && op != 2) {
                locked = op == 0;
                energy += 12;
                state = OPERATED;
            }
            if (op != 2) {
                addLog(op == 0 ? 41 : 40, status != 0);
            }
            peer.notify(COMMAND_UUID, ByteBuffer.allocate(10).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0).put((byte) 3)
                    .put((byte) status).put((byte) batteryState()).put((byte) 21).put((byte) 0)
                    .putShort((short) batteryMv).putShort((short) energy).array());
        }
    }
}

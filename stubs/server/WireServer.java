package server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Replacement of the DM80 server for runs and tests; not the real server.
 * Base of {@link Dm80Server} and {@link OnlineServer}: TCP listener, frames, scrambling, gzip and XML.
 *
 * Wire format (both ports), as the app's code reads and writes it:
 * <pre>
 * frame            = 0x02 BASE64(body) 0x03            standard alphabet, padded, no line breaks
 * app -> server    body = SCRAMBLE(UTF-8("&lt;?xml version=\"1.0\"?&gt;" + xml))     not gzipped
 * server -> app    body = SCRAMBLE(GZIP(UTF-8(xml)))   xml compact, no declaration, no whitespace
 * SCRAMBLE         = unnamed/CipherMessage.encode: out[0] = key0 &gt;&gt; 4, out[1] = key0 &amp; 0x0F,
 *                    then out[i+2] = in[i] ^ (key = scrambleKey(key)); key0 random 0..254
 * </pre>
 * Chosen here: the app's PlainStream (DM80) and MessageDecoder (online) undo SCRAMBLE, i.e. read the
 * two key bytes, key = (b0 &lt;&lt; 4) + b1, then XOR each byte with the next scrambleKey(key), exactly as
 * CipherMessage.decode; SttXmlParser then gunzips. Set {@link #scrambleReplies} to false to send
 * plain GZIP(xml) instead.
 */
public abstract class WireServer {
    /** Replies and pushes are scrambled like CipherMessage.encode when true (the default). */
    public boolean scrambleReplies = true;
    /** Log of every message in and out; null = quiet. */
    public PrintStream log;

    final List<Conn> conns = new CopyOnWriteArrayList<>();
    private final List<Element> received = new ArrayList<>();
    private final Random random = new Random();
    private ServerSocket listener;
    private int postIds = 1;

    /** Starts listening; port 0 takes a free port (see {@link #getPort()}). */
    public void start(InetSocketAddress address) throws IOException {
        listener = new ServerSocket();
        listener.setReuseAddress(true);
        listener.bind(address);
        Thread t = new Thread(this::acceptLoop, getClass().getSimpleName());
        t.setDaemon(true);
        t.start();
    }

    public int getPort() {
        return listener.getLocalPort();
    }

    public void stop() {
        try {
            listener.close();
        } catch (IOException e) {
        }
        for (Conn c : conns) {
            c.close();
        }
    }

    /**
     * Every message received so far whose Data child (Request/Post) or whose root (Ack) has this
     * name, e.g. "MELoginRequest", "RequestData", "TaskMessage", "Registration", "Ack".
     */
    public synchronized List<Element> received(String name) {
        List<Element> out = new ArrayList<>();
        for (Element root : received) {
            Element data = child(root, "Data");
            Element first = data == null ? null : firstChild(data);
            if (root.getTagName().equals(name)) {
                out.add(root);
            } else if (first != null && first.getTagName().equals(name)) {
                out.add(first);
            }
        }
        return out;
    }

    /** Waits until at least count messages of that name arrived; returns them (maybe fewer on timeout). */
    public synchronized List<Element> awaitReceived(String name, int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        List<Element> got = received(name);
        while (got.size() < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
            got = received(name);
        }
        return got;
    }

    /** Answers one message; called with the server's lock held. data is the Data element or null. */
    abstract void handle(Conn conn, Element root, Element data) throws IOException;

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Conn c = new Conn(listener.accept());
                conns.add(c);
                if (listener.isClosed()) {
                    // accepted while stop() ran: it may have closed the others before this one was added
                    c.close();
                    break;
                }
                Thread t = new Thread(c, getClass().getSimpleName() + "-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** One app connection. */
    final class Conn implements Runnable {
        final Socket socket;
        private final OutputStream out;
        /** Personnel id after an accepted login on this connection, null otherwise. */
        String personnelId;
        /** Server Posts waiting; one is sent at a time, the next after the app's Ack. */
        final Deque<String> posts = new ArrayDeque<>();
        String pendingPostId;

        Conn(Socket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        public void run() {
            try {
                InputStream in = socket.getInputStream();
                byte[] frame;
                while ((frame = readFrame(in)) != null) {
                    String xml = new String(unscramble(Base64.getMimeDecoder().decode(frame)), StandardCharsets.UTF_8);
                    if (log != null) {
                        log.println("<- " + xml.replaceAll("<(Password|Pwd2)>.*?</\\1>", "<$1>***</$1>"));
                    }
                    Element root;
                    try {
                        root = parse(xml);
                    } catch (Exception e) {
                        if (log != null) {
                            log.println("unreadable message: " + e);
                        }
                        continue;
                    }
                    synchronized (WireServer.this) {
                        received.add(root);
                        WireServer.this.notifyAll();
                        handle(this, root, child(root, "Data"));
                    }
                }
            } catch (IOException e) {
                // connection lost
            } finally {
                close();
            }
        }

        void close() {
            conns.remove(this);
            try {
                socket.close();
            } catch (IOException e) {
            }
        }

        /** Sends one message: gzip, scramble, Base64, frame. */
        void send(String xml) throws IOException {
            if (log != null) {
                log.println("-> " + xml);
            }
            ByteArrayOutputStream gz = new ByteArrayOutputStream();
            try (GZIPOutputStream z = new GZIPOutputStream(gz)) {
                z.write(xml.getBytes(StandardCharsets.UTF_8));
            }
            byte[] body = scrambleReplies ? scramble(gz.toByteArray(), random.nextInt(0xFF)) : gz.toByteArray();
            byte[] text = Base64.getEncoder().encode(body);
            synchronized (out) {
                out.write(2);
                out.write(text);
                out.write(3);
                out.flush();
            }
        }

        void reply(String root, String messageId, String dataXml) throws IOException {
            send("<" + root + "><MessageID>" + messageId + "</MessageID><DateTime>" + now() + "</DateTime>"
                    + (dataXml == null ? "" : "<Data>" + dataXml + "</Data>") + "</" + root + ">");
        }

        void error(String messageId, String status) throws IOException {
            send("<Error><MessageID>" + messageId + "</MessageID><DateTime>" + now() + "</DateTime><Status>"
                    + esc(status) + "</Status></Error>");
        }

        /** Queues a server Post (Data content) and sends it when no other is waiting for its Ack. */
        void post(String dataXml) throws IOException {
            posts.add(dataXml);
            sendNextPost();
        }

        void onAck(String messageId) throws IOException {
            if (messageId.equals(pendingPostId)) {
                pendingPostId = null;
                sendNextPost();
            }
        }

        private void sendNextPost() throws IOException {
            if (pendingPostId == null && !posts.isEmpty()) {
                pendingPostId = String.valueOf(postIds++);
                reply("Post", pendingPostId, posts.poll());
            }
        }
    }

    // ---------------------------------------------------------------- wire helpers

    /** Skips to 0x02 and returns the bytes up to 0x03; null at end of stream. */
    static byte[] readFrame(InputStream in) throws IOException {
        int b;
        do {
            b = in.read();
            if (b < 0) {
                return null;
            }
        } while (b != 2);
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        while ((b = in.read()) != 3) {
            if (b < 0) {
                return null;
            }
            buf.write(b);
        }
        return buf.toByteArray();
    }

    /** CipherMessage.scrambleKey. */
    static int scrambleKey(int key) {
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

    /** CipherMessage.encode with a given start key. */
    static byte[] scramble(byte[] data, int key) {
        byte[] s = new byte[data.length + 2];
        s[0] = (byte) (key >> 4);
        s[1] = (byte) (key & 0x0F);
        for (int i = 0; i < data.length; i++) {
            key = scrambleKey(key);
            s[i + 2] = (byte) (key ^ data[i]);
        }
        return s;
    }

    /** Inverse of {@link #scramble}, as CipherMessage.decode. */
    static byte[] unscramble(byte[] s) {
        if (s.length < 2) {
            return new byte[0];
        }
        int key = ((s[0] & 0xFF) << 4) + (s[1] & 0xFF);
        byte[] out = new byte[s.length - 2];
        for (int i = 2; i < s.length; i++) {
            key = scrambleKey(key);
            out[i - 2] = (byte) (key ^ s[i]);
        }
        return out;
    }

    /** Parses the app's XML; values are not escaped by the app, so a lone '&amp;' is tolerated. */
    static Element parse(String xml) throws Exception {
        try {
            return dom(xml);
        } catch (SAXException e) {
            return dom(xml.replaceAll("&(?!(amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);)", "&amp;"));
        }
    }

    static Element dom(String xml) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8))))
                .getDocumentElement();
    }

    static Element child(Element e, String name) {
        for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(name)) {
                return (Element) n;
            }
        }
        return null;
    }

    static Element firstChild(Element e) {
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    static List<Element> children(Element e, String name) {
        List<Element> out = new ArrayList<>();
        for (Node n = e == null ? null : e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (name == null || ((Element) n).getTagName().equals(name))) {
                out.add((Element) n);
            }
        }
        return out;
    }

    /** Text of the direct child, "" when absent. */
    static String text(Element e, String name) {
        Element c = child(e, name);
        return c == null ? "" : c.getTextContent().trim();
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** Appends &lt;tag&gt;text&lt;/tag&gt;, never a self-closing tag. */
    static void el(StringBuilder sb, String tag, String text) {
        sb.append('<').append(tag).append('>').append(esc(text)).append("</").append(tag).append('>');
    }

    static String now() {
        return key(new Date());
    }

    static String key(Date d) {
        return new SimpleDateFormat("yyyyMMddHHmmss").format(d);
    }

    /** "host:port" as the app's settings hold it. */
    static InetSocketAddress address(String hostPort) {
        int i = hostPort.lastIndexOf(':');
        return new InetSocketAddress(hostPort.substring(0, i), Integer.parseInt(hostPort.substring(i + 1)));
    }
}

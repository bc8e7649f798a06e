package server;

import java.io.File;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Replacement of the DM80 server for runs and tests; not the real server.
 * The data both stand-ins answer from: a plain XML file (see sample-data.xml for every element and
 * attribute), kept as a DOM that the app's posts change, so later answers follow from them.
 * Times written "HH:mm" mean today at that time; otherwise yyyyMMddHHmmss.
 * Lock keys: TBDNK = SHA-256(psk ++ date6(from) ++ date6(until))[0..16], date6 = yy-2000, MM, dd,
 * HH, mm, ss in local time; the key handed out by LockInfo/PersonInfo is valid from today 00:00:00 to
 * tomorrow 00:00:00, a TemporaryKey for [lockDate, lockDate + 15 min).
 */
public final class Dm80Data {
    final Document doc;
    final Element root;

    public Dm80Data(File file) throws Exception {
        doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
        root = doc.getDocumentElement();
    }

    // ---------------------------------------------------------------- lookups

    List<Element> all(String tag) {
        List<Element> out = new ArrayList<>();
        NodeList l = root.getElementsByTagName(tag);
        for (int i = 0; i < l.getLength(); i++) {
            out.add((Element) l.item(i));
        }
        return out;
    }

    /** First element with that tag whose attribute equals value (case-insensitive), or null. */
    Element find(String tag, String attr, String value) {
        if (value.isEmpty()) {
            return null;
        }
        for (Element e : all(tag)) {
            if (e.getAttribute(attr).equalsIgnoreCase(value)) {
                return e;
            }
        }
        return null;
    }

    List<Element> findAll(String tag, String attr, String value) {
        List<Element> out = new ArrayList<>();
        for (Element e : all(tag)) {
            if (e.getAttribute(attr).equalsIgnoreCase(value)) {
                out.add(e);
            }
        }
        return out;
    }

    static boolean inList(String list, String value) {
        return Arrays.asList(list.split("\\s*,\\s*")).contains(value);
    }

    String personnelName(String personnelId) {
        Element u = find("user", "personnelId", personnelId);
        return u == null ? personnelId : u.getAttribute("firstName") + " " + u.getAttribute("lastName");
    }

    /** "HH:mm" = today at that time, else the 14-char key itself. */
    static String when(String time) {
        if (time.matches("\\d\\d:\\d\\d")) {
            return WireServer.key(new Date()).substring(0, 8) + time.replace(":", "") + "00";
        }
        return time;
    }

    // ---------------------------------------------------------------- lock keys

    static Date today() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    static byte[] lockKey(Element lock, Date from, Date until) throws Exception {
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update(Base64.getDecoder().decode(lock.getAttribute("psk")));
        for (Date d : new Date[] {from, until}) {
            Calendar c = Calendar.getInstance();
            c.setTime(d);
            sha.update(new byte[] {(byte) (c.get(Calendar.YEAR) - 2000), (byte) (c.get(Calendar.MONTH) + 1),
                    (byte) c.get(Calendar.DAY_OF_MONTH), (byte) c.get(Calendar.HOUR_OF_DAY),
                    (byte) c.get(Calendar.MINUTE), (byte) c.get(Calendar.SECOND)});
        }
        return Arrays.copyOf(sha.digest(), 16);
    }

    static Date parseKey(String key) throws ParseException {
        return new SimpleDateFormat("yyyyMMddHHmmss").parse(key);
    }

    // ---------------------------------------------------------------- posts

    /** Applies one post (its Data child) sent by personnelId; false = Nack. */
    boolean applyPost(Element p, String personnelId) {
        switch (p.getTagName()) {
            case "TaskMessage":
                taskMessage(p);
                return true;
            case "Registration":
                registration(p);
                return true;
            case "RegisterRFID":
                return registerRfid(p);
            case "RegisterLock":
                return registerLock(p);
            case "LockMessage": {
                Element lock = find("lock", "address", WireServer.text(p, "DeviceAddress"));
                String code = WireServer.text(p, "BatteryCode");
                if (lock != null && !code.isEmpty()) {
                    lock.setAttribute("battStatus", "0".equals(code) ? "OK" : "LOW");
                }
                return true;
            }
            case "AlarmHandling": {
                Element alarm = find("alarm", "nr", WireServer.text(p, "AlarmNr"));
                if (alarm != null) {
                    alarm.setAttribute("status", WireServer.text(p, "Status"));
                    alarm.setAttribute("personnelId", personnelId);
                }
                return true;
            }
            default:
                // e.g. the message "mark as read" post: any value naming a message GUID marks it read
                for (Element m : all("message")) {
                    if (p.getTextContent().contains(m.getAttribute("guid"))) {
                        m.setAttribute("isRead", "true");
                    }
                }
                return true;
        }
    }

    private void taskMessage(Element t) {
        Element key = WireServer.child(t, "PersonKey");
        if (WireServer.child(key, "AlarmCode") != null) {
            Element alarm = find("alarm", "nr", WireServer.text(t, "AlarmNr"));
            if (alarm != null) {
                alarm.setAttribute("reason", WireServer.text(t, "AlarmReasonID"));
                alarm.setAttribute("personnelId", WireServer.text(t, "PersonnelID"));
            }
            return;
        }
        String reg = WireServer.text(t, "RegType");
        Element visit = find("visit", "id", WireServer.text(t, "VisitID"));
        if ("99".equals(reg)) {
            Element consumer = find("consumer", "ssn", WireServer.text(key, "SSN"));
            if (consumer != null) {
                addNote(consumer, WireServer.text(t, "DateTime"), WireServer.text(t, "PersonnelName"), WireServer.text(t, "Note"));
            }
        } else if (visit != null) {
            visit.setAttribute("state", "31".equals(reg) ? "started" : "36".equals(reg) ? "done" : "exception");
        }
    }

    private void registration(Element r) {
        String type = WireServer.text(r, "EventType");
        Element payload = WireServer.child(r, "Payload");
        Element visit = WireServer.child(payload, "Visit");
        Element note = WireServer.child(payload, "Note");
        if (type.startsWith("VISIT_") && visit != null) {
            Element v = find("visit", "id", WireServer.text(visit, "VisitID"));
            if (v != null) {
                v.setAttribute("state", "VISIT_START".equals(type) ? "started" : "VISIT_DONE".equals(type) ? "done" : "exception");
            }
        } else if (note != null) {
            Element consumer = find("consumer", "id", WireServer.text(note, "PersonID"));
            String from = personnelName(WireServer.text(r, "PersonnelID"));
            if (consumer == null) {
                return;
            }
            if ("CUSTOMER_NOTE".equals(type)) {
                addNote(consumer, WireServer.text(r, "StartTime"), from, WireServer.text(note, "Note"));
            } else if ("CUSTOMER_RELAY".equals(type) && !WireServer.text(note, "AttachmentData").isEmpty()) {
                int id = 1;
                for (Element a : all("attachment")) {
                    id = Math.max(id, Integer.parseInt(a.getAttribute("id")) + 1);
                }
                Element a = add("attachment", "id", String.valueOf(id), "contentType", WireServer.text(note, "AttachmentType"));
                a.setTextContent(WireServer.text(note, "AttachmentData"));
                add("relay", "consumer", consumer.getAttribute("id"), "created", WireServer.text(r, "StartTime"), "from", from,
                        "attachmentId", String.valueOf(id), "attachmentType", WireServer.text(note, "AttachmentType"));
            }
        }
    }

    private boolean registerRfid(Element r) {
        Element consumer = find("consumer", "id", WireServer.text(r, "PersonGUID"));
        String tag = WireServer.text(r, "TagID");
        if (consumer == null || tag.isEmpty()) {
            return false;
        }
        // a tag belongs to one consumer only: one in use by another consumer is refused
        for (Element c : all("consumer")) {
            for (String attr : new String[] {"rfid", "rfidSecond"}) {
                if (c != consumer && c.getAttribute(attr).equalsIgnoreCase(tag)) {
                    return false;
                }
            }
        }
        consumer.setAttribute("rfid", tag);
        return true;
    }

    /** Install (PersonGuid set) or uninstall (PersonGuid empty, PrevPersonGUID = owner) of a known lock. */
    private boolean registerLock(Element r) {
        Element lock = find("lock", "address", WireServer.text(r, "DeviceAddress"));
        String owner = WireServer.text(r, "PersonGuid");
        if (lock == null) {
            return false;
        }
        if (owner.isEmpty()) {
            if (!lock.getAttribute("consumer").equals(WireServer.text(r, "PrevPersonGUID"))) {
                return false;
            }
            lock.setAttribute("consumer", "");
            return true;
        }
        if (find("consumer", "id", owner) == null) {
            return false;
        }
        lock.setAttribute("consumer", owner);
        String[][] copy = {{"SerialNumber", "serial"}, {"Description", "description"}, {"HoldTime", "holdTime"},
                {"InstallationType", "installationType"}};
        for (String[] c : copy) {
            if (WireServer.child(r, c[0]) != null) {
                lock.setAttribute(c[1], WireServer.text(r, c[0]));
            }
        }
        return true;
    }

    private void addNote(Element consumer, String time, String personnel, String text) {
        Element n = doc.createElement("note");
        n.setAttribute("time", time.isEmpty() ? WireServer.now() : time);
        n.setAttribute("personnel", personnel);
        n.setTextContent(text);
        consumer.appendChild(n);
    }

    /** Appends a new top-level element with the given attribute name/value pairs. */
    Element add(String tag, String... attrs) {
        Element e = doc.createElement(tag);
        for (int i = 0; i < attrs.length; i += 2) {
            e.setAttribute(attrs[i], attrs[i + 1]);
        }
        root.appendChild(e);
        return e;
    }
}

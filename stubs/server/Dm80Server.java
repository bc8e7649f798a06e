package server;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Replacement of the DM80 server for runs and tests; not the real server.
 *
 * AuthRequiredRequest is answered with an Error, never an Ack, so the app stays in plain (scrambled)
 * mode and logs in unencrypted; there is no RSA mode here. Wire format and the choices made here for the
 * app's decoder: see {@link WireServer}.
 *
 * It answers from a {@link Dm80Data} file: MELoginRequest (user name, MD5 password, MENumber,
 * ProtocolVersion 2), KeepAlive, RequestUserInformation and every RequestData item (TeamList, TESList,
 * PersonInfo by TeamID or person id/RFID, PersonnelSchedule, NewMessages, CustomerNotes, LockInfo,
 * TemporaryKey, LatestRelay, GetAttachment, Firmware, FirmwareSignature); it acks every Post (Nack for
 * a RegisterRFID/RegisterLock it cannot apply, e.g. a tag another consumer holds) and applies it to
 * the data; {@link #pushAlarm} sends an AlarmMessage Post to every logged-in connection; an accepted
 * alarm (AlarmHandling Accepted) is Assigned to the first app that accepts it and Revoked for the
 * others ({@link #pushAlarmStatus} sends any AlarmStatus). A user's application attribute, when set, is its login's Application.
 *
 * Run: java -cp CLASSES server.Dm80Server HOST:PORT DATA.xml [ONLINE_HOST:PORT]
 * then type "alarm CONSUMER_ID [alarm type text]" to push an alarm ("voicealarm ..." for a voice
 * alarm), "status ALARM_NR STATUS" to push an alarm status, "quit" to stop.
 */
public final class Dm80Server extends WireServer {
    final Dm80Data data;
    private int alarmNr = 1;

    public Dm80Server(Dm80Data data) {
        this.data = data;
    }

    @Override
    void handle(Conn c, Element root, Element d) throws IOException {
        String id = text(root, "MessageID");
        String type = root.getTagName();
        Element m = d == null ? null : firstChild(d);
        if ("Ack".equals(type)) {
            c.onAck(id);
        } else if (m == null) {
            c.error(id, "No data");
        } else if ("Post".equals(type)) {
            Element alarm = "AlarmHandling".equals(m.getTagName()) ? data.find("alarm", "nr", text(m, "AlarmNr")) : null;
            String assignee = alarm == null ? "" : alarm.getAttribute("assignee");
            boolean ok = data.applyPost(m, text(root, "PersonnelID"));
            if ("MELogoutMessage".equals(m.getTagName())) {
                c.personnelId = null;
            }
            c.reply(ok ? "Ack" : "Nack", id, null);
            if (alarm != null && "Accepted".equals(text(m, "Status"))) {
                accepted(c, alarm, assignee);
            }
        } else if ("AuthRequiredRequest".equals(m.getTagName())) {
            c.error(id, "Encryption not supported");
        } else {
            String answer;
            try {
                answer = answer(c, m);
            } catch (Exception e) {
                c.error(id, e.toString());
                return;
            }
            if (answer == null) {
                c.error(id, "Unknown request " + m.getTagName());
            } else {
                c.reply("Response", id, answer);
            }
        }
    }

    /** Data content of the Response to a Request, null if the request is unknown. */
    private String answer(Conn c, Element m) throws Exception {
        StringBuilder sb = new StringBuilder();
        switch (m.getTagName()) {
            case "MELoginRequest":
                return login(c, m);
            case "KeepAlive":
                return "<KeepAlive></KeepAlive>";
            case "RequestUserInformation":
                sb.append("<UserInformationList>");
                for (Element u : data.findAll("user", "phone", text(m, "MENumber"))) {
                    sb.append("<UserInformation>");
                    el(sb, "UserName", u.getAttribute("name"));
                    sb.append("</UserInformation>");
                }
                return sb.append("</UserInformationList>").toString();
            case "RequestData":
                // one section per item, in request order
                sb.append("<DataResponse>");
                for (Element r : children(child(m, "RequestList"), "Request")) {
                    section(sb, text(r, "Type"), text(r, "Key"), text(r, "Value"), text(r, "Param"));
                }
                return sb.append("</DataResponse>").toString();
            default:
                return null;
        }
    }

    private String login(Conn c, Element m) {
        Element u = data.find("user", "name", text(m, "Username"));
        String status = "Accepted";
        if (u == null || !u.getAttribute("passwordMd5").equalsIgnoreCase(text(m, "Password"))) {
            status = "BadCredentials";
        } else if (!u.getAttribute("phone").equals(text(m, "MENumber"))) {
            status = "BadPhoneNumber";
        } else if (!"2".equals(text(m, "ProtocolVersion"))) {
            status = "BadProtocolVersion";
        }
        StringBuilder sb = new StringBuilder("<MELoginResponse>");
        el(sb, "Status", status);
        c.personnelId = null;
        if ("Accepted".equals(status)) {
            c.personnelId = u.getAttribute("personnelId");
            el(sb, "PersonnelID", c.personnelId);
            el(sb, "ProtocolVersion", "2");
            for (Element s : children(child(data.root, "loginSettings"), null)) {
                boolean own = "Application".equals(s.getTagName()) && u.hasAttribute("application");
                el(sb, s.getTagName(), own ? u.getAttribute("application") : s.getTextContent().trim());
            }
        }
        return sb.append("</MELoginResponse>").toString();
    }

    private void section(StringBuilder sb, String type, String key, String value, String param) throws Exception {
        switch (type) {
            case "TeamList": {
                Element u = data.find("user", "personnelId", value);
                sb.append("<TeamList>");
                el(sb, "PersonnelID", value);
                for (Element t : data.all("team")) {
                    if (u != null && Dm80Data.inList(u.getAttribute("teams"), t.getAttribute("id"))) {
                        sb.append("<Team>");
                        el(sb, "TeamID", t.getAttribute("id"));
                        el(sb, "Name", t.getAttribute("name"));
                        sb.append("</Team>");
                    }
                }
                sb.append("</TeamList>");
                break;
            }
            case "TESList": {
                Element list = data.find("tesList", "category", value);
                sb.append("<TESList>");
                el(sb, "Value", value);
                for (Element i : list == null ? Collections.<Element>emptyList() : children(list, "item")) {
                    sb.append("<Item>");
                    el(sb, "ID", i.getAttribute("id"));
                    el(sb, "Text", i.getAttribute("text"));
                    el(sb, "Type", i.getAttribute("type"));
                    el(sb, "AutoJournal", attr(i, "autoJournal", "false"));
                    el(sb, "SubType", i.getAttribute("subType"));
                    sb.append("</Item>");
                }
                sb.append("</TESList>");
                break;
            }
            case "PersonInfo":
                if ("TeamID".equals(key)) {
                    // value is "teamId,lastUpdate"; the whole team is sent every time
                    String team = value.split(",")[0];
                    sb.append("<PersonInfoList>");
                    for (Element p : data.all("consumer")) {
                        if (Dm80Data.inList(p.getAttribute("teams"), team)) {
                            personInfo(sb, p);
                        }
                    }
                    sb.append("</PersonInfoList>");
                } else {
                    Element p = data.find("consumer", "id", value);
                    p = p != null ? p : data.find("consumer", "rfid", value);
                    p = p != null ? p : data.find("consumer", "rfidSecond", value);
                    if (p != null) {
                        personInfo(sb, p);
                    }
                }
                break;
            case "PersonnelSchedule":
                schedule(sb, value);
                break;
            case "NewMessages":
                // Param = time of the last poll: only messages dated after it
                sb.append("<MessageList>");
                for (Element g : data.findAll("message", "personnelId", value)) {
                    String date = Dm80Data.when(g.getAttribute("date"));
                    if (param.isEmpty() || date.compareTo(param) > 0) {
                        sb.append("<Message>");
                        el(sb, "Date", date);
                        el(sb, "From", g.getAttribute("from"));
                        el(sb, "Subject", g.getAttribute("subject"));
                        el(sb, "Body", g.getTextContent().trim());
                        el(sb, "GUID", g.getAttribute("guid"));
                        el(sb, "IsRead", attr(g, "isRead", "false"));
                        el(sb, "AttachmentId", g.getAttribute("attachmentId"));
                        el(sb, "AttachmentType", g.getAttribute("attachmentType"));
                        sb.append("</Message>");
                    }
                }
                sb.append("</MessageList>");
                break;
            case "CustomerNotes": {
                Element p = data.find("consumer", "id", value);
                sb.append("<CustomerNoteList>");
                for (Element n : p == null ? Collections.<Element>emptyList() : children(p, "note")) {
                    sb.append("<Note>");
                    el(sb, "Time", Dm80Data.when(n.getAttribute("time")));
                    el(sb, "Text", n.getTextContent().trim());
                    el(sb, "Personnel", n.getAttribute("personnel"));
                    sb.append("</Note>");
                }
                sb.append("</CustomerNoteList>");
                break;
            }
            case "LockInfo":
                lockInfo(sb, data.find("lock", "address", key), key);
                break;
            case "TemporaryKey": {
                // key = "MAC,lockDate(yyyyMMddHHmmss),user,Base64(current key)"; the current key must be today's
                String[] a = key.split(",");
                Element lock = data.find("lock", "address", a[0]);
                Date from = Dm80Data.parseKey(a[1]);
                Date until = new Date(from.getTime() + 15 * 60 * 1000L);
                boolean ok = lock != null && a.length > 3 && !lock.getAttribute("psk").isEmpty()
                        && Arrays.equals(Base64.getMimeDecoder().decode(a[3]), Dm80Data.lockKey(lock, Dm80Data.today(), tomorrow()));
                sb.append("<TBDN>");
                el(sb, "TBDNK", ok ? Base64.getEncoder().encodeToString(Dm80Data.lockKey(lock, from, until)) : "");
                el(sb, "ValidFrom", key(from));
                el(sb, "ValidUntil", key(until));
                el(sb, "Address", a[0]);
                sb.append("</TBDN>");
                break;
            }
            case "LatestRelay": {
                Element latest = null;
                for (Element r : data.findAll("relay", "consumer", value)) {
                    if (latest == null || Dm80Data.when(r.getAttribute("created")).compareTo(Dm80Data.when(latest.getAttribute("created"))) >= 0) {
                        latest = r;
                    }
                }
                sb.append("<PerformerRelay>"); // without a relay: empty, no AttachmentId
                if (latest != null) {
                    el(sb, "Created", Dm80Data.when(latest.getAttribute("created")));
                    el(sb, "From", latest.getAttribute("from"));
                    el(sb, "AttachmentId", latest.getAttribute("attachmentId"));
                    el(sb, "AttachmentType", latest.getAttribute("attachmentType"));
                }
                sb.append("</PerformerRelay>");
                break;
            }
            case "GetAttachment": {
                Element a = data.find("attachment", "id", value);
                if (a != null) {
                    byte[] bytes = Base64.getMimeDecoder().decode(a.getTextContent().trim());
                    StringBuilder md5 = new StringBuilder();
                    for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                        md5.append(String.format("%02x", b));
                    }
                    sb.append("<Attachment>");
                    el(sb, "ContentType", a.getAttribute("contentType"));
                    el(sb, "Length", String.valueOf(bytes.length));
                    el(sb, "MD5", md5.toString());
                    el(sb, "Data", Base64.getEncoder().encodeToString(bytes));
                    sb.append("</Attachment>");
                }
                break;
            }
            case "Firmware": {
                // Chosen here: Data is the whole image as Base64 text, DataLength its length in characters
                Element f = data.find("firmware", "version", value);
                if (f != null) {
                    String b64 = f.getTextContent().replaceAll("\\s", "");
                    sb.append("<Firmware>");
                    el(sb, "Version", value);
                    el(sb, "DataLength", String.valueOf(b64.length()));
                    el(sb, "DecodedDataLength", String.valueOf(Base64.getDecoder().decode(b64).length));
                    el(sb, "Data", b64);
                    el(sb, "Checksum", attr(f, "checksum", "0"));
                    sb.append("</Firmware>");
                }
                break;
            }
            case "FirmwareSignature": {
                String[] a = value.split(",");
                for (Element s : data.findAll("signature", "address", a[0])) {
                    if (a.length > 1 && s.getAttribute("version").equals(a[1])) {
                        sb.append("<FirmwareSignature>");
                        el(sb, "DeviceAddress", a[0]);
                        el(sb, "Signature", s.getTextContent().replaceAll("\\s", ""));
                        el(sb, "FirmwareVersion", a[1]);
                        sb.append("</FirmwareSignature>");
                    }
                }
                break;
            }
            default:
                // unknown item: no section
        }
    }

    void personInfo(StringBuilder sb, Element p) throws Exception {
        String id = p.getAttribute("id");
        String[][] fields = {{"FirstName", "firstName"}, {"LastName", "lastName"}, {"Address", "address"},
                {"ZipCode", "zipCode"}, {"City", "city"}, {"DoorCode", "doorCode"}, {"KeyInfo", "keyInfo"},
                {"PhoneNo", "phone"}, {"HealthInformation", "health"}, {"RouteDescription", "route"},
                {"RFID", "rfid"}, {"RFIDSecond", "rfidSecond"}};
        sb.append("<PersonInfo>");
        for (String[] f : fields) {
            el(sb, f[0], p.getAttribute(f[1]));
        }
        el(sb, "HasNotes", String.valueOf(!children(p, "note").isEmpty()));
        el(sb, "HasRelay", String.valueOf(data.find("relay", "consumer", id) != null));
        el(sb, "ShowAllServices", attr(p, "showAllServices", "0"));
        el(sb, "IsInactive", attr(p, "inactive", "false"));
        sb.append("<GrantedServices>");
        for (String s : p.getAttribute("services").split("\\s*,\\s*")) {
            if (!s.isEmpty()) {
                el(sb, "ID", s);
            }
        }
        sb.append("</GrantedServices><Relatives>");
        for (Element r : children(p, "relative")) {
            sb.append("<Relative>");
            el(sb, "Desc", r.getAttribute("desc"));
            el(sb, "Name", r.getAttribute("name"));
            el(sb, "Phone", r.getAttribute("phone"));
            sb.append("</Relative>");
        }
        sb.append("</Relatives><PersonKey>");
        el(sb, "AlarmCode", p.getAttribute("alarmCode"));
        el(sb, "SSN", p.getAttribute("ssn"));
        el(sb, "ID", id);
        sb.append("</PersonKey><Locks>");
        for (Element l : data.findAll("lock", "consumer", id)) {
            lockInfo(sb, l, l.getAttribute("address"));
        }
        sb.append("</Locks></PersonInfo>");
    }

    /** LockInfo with today's key; for an unknown lock only its address and an empty key. */
    private void lockInfo(StringBuilder sb, Element l, String address) throws Exception {
        sb.append("<LockInfo>");
        el(sb, "DeviceAddress", address);
        if (l == null) {
            sb.append("<TBDN><TBDNK></TBDNK></TBDN></LockInfo>");
            return;
        }
        Date from = Dm80Data.today();
        Date until = tomorrow();
        el(sb, "DeviceName", l.getAttribute("name"));
        el(sb, "SerialNumber", l.getAttribute("serial"));
        el(sb, "DeviceType", attr(l, "type", "1"));
        sb.append("<TBDN>");
        el(sb, "TBDNK", l.getAttribute("psk").isEmpty() ? "" : Base64.getEncoder().encodeToString(Dm80Data.lockKey(l, from, until)));
        el(sb, "ValidFrom", key(from));
        el(sb, "ValidUntil", key(until));
        el(sb, "Address", address);
        sb.append("</TBDN><FirmwareVersion>");
        el(sb, "Installed", l.getAttribute("installed"));
        el(sb, "Recommended", l.getAttribute("recommended"));
        sb.append("</FirmwareVersion>");
        el(sb, "BattStatus", attr(l, "battStatus", "OK"));
        el(sb, "BattLowLevel", attr(l, "battLowLevel", "0"));
        el(sb, "Description", l.getAttribute("description"));
        el(sb, "HoldTime", attr(l, "holdTime", "5"));
        el(sb, "InstallationType", attr(l, "installationType", "0"));
        sb.append("</LockInfo>");
    }

    private void schedule(StringBuilder sb, String personnelId) throws Exception {
        sb.append("<PersonnelSchedule>");
        personnel(sb, personnelId);
        for (Element v : data.findAll("visit", "personnelId", personnelId)) {
            String start = Dm80Data.when(v.getAttribute("time"));
            Element p = data.find("consumer", "id", v.getAttribute("consumer"));
            sb.append("<ScheduleVisit>");
            if (p != null) {
                personInfo(sb, p);
            }
            el(sb, "VisitName", v.getAttribute("name"));
            el(sb, "VisitID", v.getAttribute("id"));
            el(sb, "Description", v.getAttribute("description"));
            el(sb, "StartDateTime", start);
            el(sb, "Duration", attr(v, "duration", "0"));
            el(sb, "Note", v.getAttribute("note"));
            el(sb, "TravelMode", v.getAttribute("travelMode"));
            // the consumer's next visit after this one, and a colleague at the same time
            Element next = null;
            Element coWorker = null;
            for (Element o : visits(v.getAttribute("consumer"))) {
                String t = Dm80Data.when(o.getAttribute("time"));
                if (o != v && t.equals(start) && coWorker == null) {
                    coWorker = o;
                } else if (next == null && t.compareTo(start) > 0) {
                    next = o;
                }
            }
            if (next != null) {
                sb.append("<NextPlannedVisit>");
                el(sb, "DateTime", Dm80Data.when(next.getAttribute("time")));
                el(sb, "VisitName", next.getAttribute("name"));
                el(sb, "Personnel", data.personnelName(next.getAttribute("personnelId")));
                sb.append("</NextPlannedVisit>");
            }
            if (coWorker != null) {
                Element u = data.find("user", "personnelId", coWorker.getAttribute("personnelId"));
                sb.append("<CoWorker>");
                el(sb, "DateTime", start);
                el(sb, "Personnel", data.personnelName(coWorker.getAttribute("personnelId")));
                el(sb, "Phone", u == null ? "" : u.getAttribute("phone"));
                sb.append("</CoWorker>");
            }
            sb.append("<ServiceList>");
            for (Element s : services(v)) {
                sb.append("<Service>");
                el(sb, "Type", s.getAttribute("type"));
                el(sb, "ServiceID", s.getAttribute("id"));
                el(sb, "ServiceName", s.getAttribute("text"));
                el(sb, "AutoJournal", attr(s, "autoJournal", "false"));
                el(sb, "SubType", s.getAttribute("subType"));
                sb.append("</Service>");
            }
            sb.append("</ServiceList></ScheduleVisit>");
        }
        for (Element a : data.findAll("activity", "personnelId", personnelId)) {
            sb.append("<PersonnelActivity>");
            el(sb, "ActivityName", a.getAttribute("name"));
            el(sb, "Description", a.getAttribute("description"));
            el(sb, "StartDateTime", Dm80Data.when(a.getAttribute("time")));
            el(sb, "Duration", attr(a, "duration", "0"));
            el(sb, "TravelMode", a.getAttribute("travelMode"));
            el(sb, "ActivityID", a.getAttribute("id"));
            el(sb, "InstanceID", a.getAttribute("instance"));
            el(sb, "Info", attr(a, "info", "false"));
            sb.append("</PersonnelActivity>");
        }
        sb.append("</PersonnelSchedule>");
    }

    private void personnel(StringBuilder sb, String personnelId) {
        Element u = data.find("user", "personnelId", personnelId);
        sb.append("<Personnel>");
        el(sb, "FirstName", u == null ? "" : u.getAttribute("firstName"));
        el(sb, "LastName", u == null ? "" : u.getAttribute("lastName"));
        el(sb, "MobilPhone", u == null ? "" : u.getAttribute("phone"));
        sb.append("</Personnel>");
    }

    /** The consumer's visits by start time. */
    private List<Element> visits(String consumerId) {
        List<Element> l = data.findAll("visit", "consumer", consumerId);
        l.sort((a, b) -> Dm80Data.when(a.getAttribute("time")).compareTo(Dm80Data.when(b.getAttribute("time"))));
        return l;
    }

    /** The visit's services as SERVICELIST items. */
    private List<Element> services(Element visit) {
        List<Element> out = new ArrayList<>();
        Element list = data.find("tesList", "category", "SERVICELIST");
        for (Element i : list == null ? Collections.<Element>emptyList() : children(list, "item")) {
            if (Dm80Data.inList(visit.getAttribute("services"), i.getAttribute("id"))) {
                out.add(i);
            }
        }
        return out;
    }

    /**
     * Pushes an AlarmMessage for the consumer to every logged-in connection (one server Post at a
     * time per connection, the next after the app's Ack). Returns the AlarmNr, or null when no app is
     * logged in (nothing is sent then).
     */
    public synchronized String pushAlarm(String consumerId, String alarmType) throws Exception {
        return pushAlarm(consumerId, alarmType, false);
    }

    /**
     * The same; a voice alarm (voice true) is one the app answers by calling the consumer's phone
     * (VoiceAlarm and IPACS true, CallbackNumber = the consumer's phone).
     */
    public synchronized String pushAlarm(String consumerId, String alarmType, boolean voice) throws Exception {
        Element p = data.find("consumer", "id", consumerId);
        if (p == null) {
            throw new IllegalArgumentException("Unknown consumer " + consumerId);
        }
        if (conns.stream().noneMatch(c -> c.personnelId != null)) {
            return null;
        }
        String nr = String.valueOf(alarmNr++);
        String code = p.getAttribute("alarmCode");
        StringBuilder sb = new StringBuilder("<AlarmMessage>");
        el(sb, "AlarmNr", nr);
        el(sb, "AlarmCode", code);
        el(sb, "AlarmTypeDescription", alarmType);
        el(sb, "Message", p.getAttribute("address") + ", " + p.getAttribute("city"));
        el(sb, "VoiceAlarm", String.valueOf(voice));
        personInfo(sb, p);
        sb.append("<LatestAlarmList>");
        el(sb, "AlarmCode", code);
        List<Element> alarms = data.findAll("alarm", "consumer", consumerId);
        Collections.reverse(alarms);
        Element reasons = data.find("tesList", "category", "ALARM_REASON");
        for (Element a : alarms) {
            Element reason = null;
            for (Element i : reasons == null ? Collections.<Element>emptyList() : children(reasons, "item")) {
                reason = i.getAttribute("id").equals(a.getAttribute("reason")) ? i : reason;
            }
            sb.append("<LatestAlarm>");
            el(sb, "DateTime", a.getAttribute("time"));
            el(sb, "AlarmType", a.getAttribute("type"));
            el(sb, "AlarmReason", reason == null ? a.getAttribute("status") : reason.getAttribute("text"));
            sb.append("</LatestAlarm>");
        }
        sb.append("</LatestAlarmList><NextVisitList>");
        el(sb, "AlarmCode", code);
        for (Element v : visits(consumerId)) {
            if (Dm80Data.when(v.getAttribute("time")).compareTo(now()) >= 0 && !"done".equals(v.getAttribute("state"))) {
                sb.append("<Visit>");
                el(sb, "DateTime", Dm80Data.when(v.getAttribute("time")));
                el(sb, "VisitName", v.getAttribute("name"));
                el(sb, "Description", v.getAttribute("description"));
                sb.append("<ActionList>");
                for (Element s : services(v)) {
                    el(sb, "Action", s.getAttribute("text"));
                }
                sb.append("</ActionList>");
                personnel(sb, v.getAttribute("personnelId"));
                sb.append("</Visit>");
            }
        }
        sb.append("</NextVisitList>");
        el(sb, "CallbackNumber", p.getAttribute("phone"));
        el(sb, "IPACS", String.valueOf(voice));
        sb.append("</AlarmMessage>");
        for (Conn c : conns) {
            if (c.personnelId != null) {
                c.post(sb.toString());
            }
        }
        data.add("alarm", "nr", nr, "consumer", consumerId, "code", code, "time", now(), "type", alarmType, "status", "Unhandled");
        return nr;
    }

    /**
     * An Accepted AlarmHandling: the first app to accept gets the alarm (AlarmStatus Assigned) and
     * every other logged-in app loses it (Revoked); a later accept by someone else is Revoked.
     */
    private void accepted(Conn c, Element alarm, String assignee) throws IOException {
        if (!assignee.isEmpty() && !assignee.equals(c.personnelId)) {
            alarm.setAttribute("status", "Assigned");
            alarm.setAttribute("personnelId", assignee);
            c.post(alarmStatus(alarm, "Revoked"));
            return;
        }
        alarm.setAttribute("assignee", c.personnelId);
        alarm.setAttribute("status", "Assigned");
        for (Conn o : conns) {
            if (o.personnelId != null) {
                o.post(alarmStatus(alarm, o == c ? "Assigned" : "Revoked"));
            }
        }
    }

    /**
     * Sends an AlarmStatus for the alarm to every logged-in app (e.g. "Revoked" when the operator
     * or a colleague takes it over) and keeps it as the alarm's status. False for an unknown alarm.
     */
    public synchronized boolean pushAlarmStatus(String alarmNr, String status) throws IOException {
        Element alarm = data.find("alarm", "nr", alarmNr);
        if (alarm == null) {
            return false;
        }
        alarm.setAttribute("status", status);
        for (Conn c : conns) {
            if (c.personnelId != null) {
                c.post(alarmStatus(alarm, status));
            }
        }
        return true;
    }

    private static String alarmStatus(Element alarm, String status) {
        StringBuilder sb = new StringBuilder("<AlarmStatus>");
        el(sb, "AlarmNr", alarm.getAttribute("nr"));
        el(sb, "AlarmCode", alarm.getAttribute("code"));
        el(sb, "Status", status);
        return sb.append("</AlarmStatus>").toString();
    }

    static Date tomorrow() {
        Calendar c = Calendar.getInstance();
        c.setTime(Dm80Data.today());
        c.add(Calendar.DAY_OF_MONTH, 1);
        return c.getTime();
    }

    static String attr(Element e, String name, String dflt) {
        return e.hasAttribute(name) ? e.getAttribute(name) : dflt;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: server.Dm80Server HOST:PORT DATA.xml [ONLINE_HOST:PORT]");
            System.exit(2);
        }
        Dm80Data data = new Dm80Data(new File(args[1]));
        Dm80Server dm80 = new Dm80Server(data);
        dm80.log = System.out;
        dm80.start(address(args[0]));
        System.out.println("DM80 stand-in on port " + dm80.getPort());
        if (args.length > 2) {
            OnlineServer online = new OnlineServer(data);
            online.log = System.out;
            online.start(address(args[2]));
            System.out.println("online stand-in on port " + online.getPort());
        }
        System.out.println("commands: alarm|voicealarm CONSUMER_ID [type] | status ALARM_NR STATUS | quit");
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
            String[] w = line.trim().split("\\s+", 3);
            if (w[0].equals("status") && w.length > 2) {
                System.out.println(dm80.pushAlarmStatus(w[1], w[2]) ? "status sent" : "unknown alarm");
            } else if (w[0].matches("(voice)?alarm") && w.length > 1) {
                try {
                    String nr = dm80.pushAlarm(w[1], w.length > 2 ? w[2] : "Alarm", w[0].startsWith("voice"));
                    System.out.println(nr == null ? "no app logged in" : "alarm " + nr + " pushed");
                } catch (IllegalArgumentException e) {
                    System.out.println(e.getMessage());
                }
            }
        }
        System.exit(0);
    }
}

/*
 * Turns one stored registration into a Registration post. The event type, personnel, team and
 * start time always appear, and the stop time only when it is set. The prefix of the event type
 * picks the payload: a visit with its notes and actions, an activity, or a customer note. Free
 * text is HTML-encoded, while ids and the event type are written as they are. The key is the
 * registration's id, so a message's key stays the same across resends.
 */
package unnamed;

import android.text.TextUtils;

import java.util.Iterator;

import se.evvitor.sttmobile.data.RegistrationMessage;

public class RegistrationEventMessage extends PostMessage {
    private RegistrationMessage m;

    public RegistrationEventMessage(RegistrationMessage msg) {
        this.m = msg;
        // Timeout in milliseconds, five seconds.
        this.timeout = 5000L;
    }

    /**
     * Only the three prefixes below fill the payload. For example, ACT_START yields an Activity
     * holding the visitId as ActivityID, while an unmatched type leaves an empty Payload element.
     */
    public final String getDataXml() {
        StringBuilder sb = new StringBuilder();
        sb.append("<Registration>");
        sb.append("<EventType>");
        sb.append(this.m.eventType);
        sb.append("</EventType>");
        sb.append("<PersonnelID>");
        sb.append(this.m.personellID);
        sb.append("</PersonnelID>");
        sb.append("<TeamID>");
        sb.append(this.m.teamID);
        sb.append("</TeamID>");
        sb.append("<StartTime>");
        // The start time is formatted unconditionally, so it must be set.
        sb.append(AppIcon.formatDateTimeKey(this.m.visitStartTime));
        sb.append("</StartTime>");
        if(this.m.visitStopTime != null) {
            sb.append("<StopTime>");
            sb.append(AppIcon.formatDateTimeKey(this.m.visitStopTime));
            sb.append("</StopTime>");
        }

        sb.append("<Payload>");
        // The prefix is checked in order VISIT_, ACT_, CUSTOMER_, so at most one payload is
        // written.
        if(this.m.eventType.startsWith("VISIT_")) {
            this.appendVisit(sb);
        } else if(this.m.eventType.startsWith("ACT_")) {
            sb.append("<Activity>");
            sb.append("<ActivityID>");
            sb.append(this.m.visitId);
            sb.append("</ActivityID>");
            // The InstanceID element is left out entirely when the instance id is null or empty.
            if(!TextUtils.isEmpty(this.m.instanceId)) {
                sb.append("<InstanceID>");
                sb.append(TextUtils.htmlEncode(this.m.instanceId));
                sb.append("</InstanceID>");
            }
            sb.append("</Activity>");
        } else if(this.m.eventType.startsWith("CUSTOMER_")) {
            this.appendCustomerNote(sb);
        }

        sb.append("</Payload>");
        sb.append("</Registration>");
        String res = sb.toString();
        // Leading and trailing whitespace of the assembled XML is trimmed.
        return res.trim();
    }

    /**
     * Writes the visit id and person id as they are. The Name, ExceptionID and Notes elements are
     * always present and stay empty when their text is null or empty.
     */
    private void appendVisit(StringBuilder sb) {
        sb.append("<Visit>");
        sb.append("<VisitID>");
        sb.append(this.m.visitId);
        sb.append("</VisitID>");
        sb.append("<PersonID>");
        sb.append(this.m.personID);
        sb.append("</PersonID>");
        sb.append("<Name>");
        if(!TextUtils.isEmpty(this.m.name)) {
            sb.append(TextUtils.htmlEncode(this.m.name));
        }

        sb.append("</Name>");
        sb.append("<ExceptionID>");
        if(!TextUtils.isEmpty(this.m.exceptionID)) {
            sb.append(TextUtils.htmlEncode(this.m.exceptionID));
        }

        sb.append("</ExceptionID>");
        sb.append("<Notes>");
        if(!TextUtils.isEmpty(this.m.noteMessage)) {
            sb.append(TextUtils.htmlEncode(this.m.noteMessage));
        }

        sb.append("</Notes>");
        sb.append("<Actions>");
        // The Actions element is always written and has no children when the list is null.
        if(this.m.actions != null) {
            Iterator actionIterator = this.m.actions.iterator();

            while(actionIterator.hasNext()) {
                // Each list element must be a ResponseBuffer. Its finished value fills Done, and
                // its label, when non-empty, fills the action's ExceptionID.
                ResponseBuffer img = (ResponseBuffer)actionIterator.next();
                sb.append("<Action>");
                sb.append("<ID>");
                sb.append((String)null);
                sb.append("</ID>");
                sb.append("<Done>");
                sb.append(img.finished);
                sb.append("</Done>");
                sb.append("<Time>");
                sb.append(0);
                sb.append("</Time>");
                sb.append("<Count>");
                sb.append(0);
                sb.append("</Count>");
                sb.append("<ExceptionID>");
                if(!TextUtils.isEmpty(img.label)) {
                    sb.append(TextUtils.htmlEncode(img.label));
                }

                sb.append("</ExceptionID>");
                sb.append("</Action>");
            }
        }

        sb.append("</Actions>");
        sb.append("</Visit>");
    }

    /**
     * The outer Note always holds PersonID. The inner Note, AttachmentData and AttachmentType
     * appear only when their values are non-empty.
     */
    private void appendCustomerNote(StringBuilder sb) {
        sb.append("<Note>");
        sb.append("<PersonID>");
        sb.append(this.m.personID);
        sb.append("</PersonID>");
        if(!TextUtils.isEmpty(this.m.noteMessage)) {
            sb.append("<Note>");
            sb.append(TextUtils.htmlEncode(this.m.noteMessage));
            sb.append("</Note>");
        }

        if(!TextUtils.isEmpty(this.m.attachment)) {
            sb.append("<AttachmentData>");
            sb.append(TextUtils.htmlEncode(this.m.attachment));
            sb.append("</AttachmentData>");
        }

        if(!TextUtils.isEmpty(this.m.attachType)) {
            sb.append("<AttachmentType>");
            sb.append(TextUtils.htmlEncode(this.m.attachType));
            sb.append("</AttachmentType>");
        }

        sb.append("</Note>");
    }

    /**
     * The numeric id is turned into a string by concatenating it with an empty string.
     */
    public final String computeKey() {
        return "" + this.m.id;
    }
}

/*
 * Base for every message the socket client sends. It holds the id, timeout and retry settings and
 * the callbacks the client fires. buildHeader renders the shared MessageID, DateTime and
 * PersonnelID elements that the Post and Request wrappers put in front of each data body. The id
 * is fixed on the first header build, so every later send of the same message repeats it.
 */
package unnamed;

import se.evvitor.sttmobile.ApplicationState;
import se.evvitor.sttmobile.util.StringUtil;

public abstract class OutgoingMessage {
    private final static String TAG_TEMPLATE = "<MessageID>$MessageID</MessageID>" +
            "<DateTime>$DateTime</DateTime>" +
            "<PersonnelID>$PersonnelID</PersonnelID>";

    /**
     * A static counter shared by all messages; each message that lacks an id takes the next value.
     */
    private static long ids = 0L;
    protected String messageId;
    ConnectionManager sender;
    /**
     * Both defaults are -1; subclasses such as RegisterRfidMessage set their own timeout.
     */
    long timeout = -1L;
    int retryCount = -1;

    public OutgoingMessage() {
    }

    public final void setSender(ConnectionManager sender) {
        this.sender = sender;
    }

    public final ConnectionManager getSender() {
        MessageLog.log("getsender++++++++");
        return this.sender;
    }

    public final String buildHeader() {
        // The id is assigned only once, so a resent message keeps its MessageID, and SocketClient
        // can match a reply by comparing it with this value.
        if(this.messageId == null) {
            this.messageId = String.valueOf(ids++);
        }

        // The DateTime is taken fresh on each call, so a resend carries the time of that send.
        String datetime = AppIcon.formatDateTimeKey(AppIcon.now());
        String resultHeader = StringUtil.replace(TAG_TEMPLATE, "$MessageID", this.messageId);
        resultHeader = StringUtil.replace(resultHeader, "$DateTime", datetime);
        // The PersonnelID stays empty when there is no application state or services, or when the
        // user's personnel id is null.
        String snr = "";
        ApplicationState ds = (ApplicationState)ApplicationState.getContext();
        if(ds != null && ds.appServices != null) {
            snr = ds.appServices.getUser().personnelId;
        }

        resultHeader = StringUtil.replace(resultHeader, "$PersonnelID", snr == null?"":snr);
        return resultHeader;
    }

    public abstract String toXml();

    public final long getTimeout() {
        return this.timeout;
    }

    public final void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public final int getRetryCount() {
        return this.retryCount;
    }

    public final void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void onCancel() {
    }

    public void onSent() {
    }

    public void onDropped() {
    }

    public String toString() {
        return StringUtil.getClassName(this.getClass().getName());
    }
}

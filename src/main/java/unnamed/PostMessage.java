/*
 * Wraps the shared header and a subclass's data body in a Post element. Subclasses supply the body
 * and a key. getMessageKey returns that key, and the acknowledgement hooks only log unless they
 * are overridden.
 */
package unnamed;

import se.evvitor.sttmobile.util.StringUtil;

public abstract class PostMessage extends OutgoingMessage {
    private final static String POST_TEMPLATE = "<Post>$MsgHeader<Data>$DataTag</Data></Post>";

    public PostMessage() {
    }

    /**
     * The header is built before the body, so the message id is assigned here on the first send.
     */
    public final String toXml() {
        String out = StringUtil.replace(POST_TEMPLATE, "$MsgHeader", this.buildHeader());
        out = StringUtil.replace(out, "$DataTag", this.getDataXml());
        return out;
    }

    public abstract String getDataXml();

    public abstract String computeKey();

    public final String getMessageKey() {
        return this.computeKey();
    }

    public void onAck() {
        MessageLog.log("Received Ack, doing nothing.");
    }

    public void onNack() {
        MessageLog.log("Received Nack, doing nothing.");
    }
}

/*
 * Declares a post message type over an array of task message values, with a private constructor.
 */
package unnamed;

public final class MessageBatch extends PostMessage {
    private TaskMessageXml[] values;
    private MessageBatch(TaskMessageXml[] values) {
    }

    public final String getDataXml() {
        return null;
    }

    public final String computeKey() {
        return null;
    }
}

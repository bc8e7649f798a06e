package unnamed;

/**
 * Logger of the online connection (MessageSender2's SocketClient); lines go to MessageLog with
 * the connection's label.
 */
final class MessageSenderCallback implements DebugLogger {
    private final MessageSender2 owner;

    public MessageSenderCallback(MessageSender2 owner) {
        this.owner = owner;
    }

    @Override
    public final void log(String message) {
        MessageLog.log("Online: " + message);
    }
}

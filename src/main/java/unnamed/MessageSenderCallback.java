package unnamed;

/**
 * Logger of the online connection (OnlineServerConnection's SocketClient); lines go to MessageLog with
 * the connection's label.
 */
final class MessageSenderCallback implements DebugLogger {
    private final OnlineServerConnection owner;

    public MessageSenderCallback(OnlineServerConnection owner) {
        this.owner = owner;
    }

    @Override
    public final void log(String message) {
        MessageLog.log("Online: " + message);
    }
}

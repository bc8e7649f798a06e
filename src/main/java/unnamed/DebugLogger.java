package unnamed;

/**
 * Log sink of a SocketClient.
 */
public interface DebugLogger {
    void log(String message);
}

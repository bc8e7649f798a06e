package unnamed;

/**
 * Callbacks of a ConnectionManager.
 */
public interface ConnectionListener
{
    /**
     * Client has connected to a server.
     */
    void onConnected();

    /**
     * A new connect starts; the previous connection is over.
     */
    void onDisconnected();

    /**
     * The read thread has stopped: the connection is lost or was closed.
     */
    void onConnectionLost();

    /**
     * Keep-alive messages are due.
     */
    void onKeepAlive();

    /**
     * @param messageLog a message to log.
     */
    void log(String messageLog);

    /**
     * Called when attached to a ConnectionManager.
     * @param cManager - an instance of ConnectionManager
     */
    void attach(ConnectionManager cManager);

    /**
     * A connect attempt has failed.
     * @param attempts number of attempts so far.
     */
    void onConnectFailed(int attempts);

    /**
     * Report an error that occurred in the ConnectionManager.
     * @param messageSender description of where it occurred.
     * @param msgException throwable to report.
     */
    void logError(String messageSender, Throwable msgException);

    /**
     * Message received from the server.
     * @param parsedResult the parsed message.
     */
    void onMessage(Object parsedResult);
}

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
     * A previously lost connection has been re-established.
     */
    void onReady();

    /**
     * Client has disconnected from the current server.
     */
    void onDisconnected();

    /**
     * Called if unable to send messages.
     */
    void onTimeout();

    /**
     * @param messageLog a message to log.
     */
    void log(String messageLog);

    /**
     * Called when attached to a ConnectionManager.
     * @param cManager - an instance of ConnectionManager
     */
    void onAttached(ConnectionManager cManager);

    /**
     * ConnectionManager has failed sending a message and is about to retry.
     */
    void onRetry(int retryCount);

    /**
     * Report an error that occurred in the ConnectionManager.
     * @param messageSender description of where it occurred.
     * @param msgException throwable to report.
     */
    void reportError(String messageSender, Throwable msgException);

    /**
     * Message received from the server.
     * @param parsedResult the parsed message.
     */
    void onResponse(Object parsedResult);
}

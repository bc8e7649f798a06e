package unnamed;

/**
 * Class providing helper mechanism to specify
 * timeout rules whilst logging in.
 */
final class LoginTimeoutPolicy implements TimeoutPolicy {
    private LoginRequest loginRequest;
    private int responseTimeout = 0;
    private int retryCount = 0;
    private int disconnectTimeout = 0;

    /**
     * Argument order is response, retry, disconnect, unlike setTimeouts. The values are widened to
     * long unchanged, and zeros are returned as they are.
     */
    LoginTimeoutPolicy(LoginRequest loginRequest, int responseTimeout, int retryCount, int disconnectTimeout) {
        this.responseTimeout = responseTimeout;
        this.retryCount = retryCount;
        this.disconnectTimeout = disconnectTimeout;
    }

    /**
     * Return the time to wait for a response for the request.
     */
    @Override
    public final long getResponseTimeout() {
        return (long) this.responseTimeout;
    }

    @Override
    public final long getRetryCount() {
        return (long) this.retryCount;
    }

    /**
     * Return the time to wait before disconnecting.
     */
    @Override
    public final long getDisconnectTimeout() {
        return (long) this.disconnectTimeout;
    }
}

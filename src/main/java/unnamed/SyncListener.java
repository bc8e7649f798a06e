package unnamed;

/**
 * Callbacks of SessionManager.logout.
 */
public interface SyncListener {
    /**
     * There is no network, so nothing could be sent before logging out.
     */
    void onOffline();

    void onLoggedOut();
}

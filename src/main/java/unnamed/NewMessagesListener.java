package unnamed;

/**
 * Callback of a new-messages request.
 */
public interface NewMessagesListener {
    void onRefreshed();

    void onRefreshFailed();
}

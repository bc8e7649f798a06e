/*
 * Sync listener handed to logout whose offline and logged-out callbacks do nothing.
 */
package unnamed;

final class SyncListenerAdapter implements SyncListener {
    private ProgressSyncClickListener parent;

    SyncListenerAdapter(ProgressSyncClickListener progressSyncClickListener) {
    }

    public final void onOffline() {
    }

    public final void onLoggedOut() {
    }
}

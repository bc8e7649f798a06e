package unnamed;

final class SyncListenerAdapter implements SyncListener {
    private ProgressSyncClickListener parent;

    SyncListenerAdapter(ProgressSyncClickListener progressSyncClickListener) {
    }

    public final void onSyncSuccess() {
    }

    public final void onSyncFailure() {
    }
}

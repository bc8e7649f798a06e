package unnamed;

import se.evvitor.sttmobile.activity.HomeActivity;

/**
 * Sync listener of the home screen's logout: logs when the session has logged out.
 */
public final class RefreshCallback implements SyncListener {
    private HomeActivity activity;

    public RefreshCallback(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onLoggedOut() {
        MessageLog.log("Removing data");
    }

    @Override
    public final void onOffline() {
        MessageLog.log("Logged out offline");
    }
}

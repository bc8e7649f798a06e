package unnamed;

import se.evvitor.sttmobile.activity.HomeActivity;

/**
 * Run on a new thread when the home screen is destroyed: stores the session settings, so they
 * outlive the screen.
 */
public final class DestroyRunnable implements Runnable {
    private HomeActivity activity;

    public DestroyRunnable(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        SettingsStorage.getInstance().saveSessionSettings(this.activity.getApp().settings);
    }
}

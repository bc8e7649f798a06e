/*
 * Sync listener for the login screen. When the session goes offline or is logged out, it closes
 * the progress indicator and posts a runnable to the UI thread that shows login error 2.
 */
package unnamed;

import se.evvitor.sttmobile.activity.LoginActivity;

public final class LoginActivityCallback implements SyncListener
{
    final LoginActivity activity;

    public LoginActivityCallback(final LoginActivity activity)
	{
		this.activity = activity;
	}

	@Override
    public final void onOffline()
    {
		LoginActivity.dismissProgress(this.activity);
		this.activity.runOnUiThread(new LoginFailedRunnable(this));
    }

	@Override
    public final void onLoggedOut()
    {
		LoginActivity.dismissProgress(this.activity);
		this.activity.runOnUiThread(new LoginTimeoutRunnable(this));
    }
}

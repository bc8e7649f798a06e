/*
 * Sync listener for the login screen that ignores both offline and logged-out events.
 */
package unnamed;

import se.evvitor.sttmobile.activity.LoginActivity;

public final class NoopLoginCallback implements SyncListener
{
	private LoginActivity activity;

	public NoopLoginCallback(final LoginActivity activity)
	{
	}

	@Override
	public final void onOffline()
	{
		// No operation
	}

	@Override
	public final void onLoggedOut()
	{
		// No operation
	}
}

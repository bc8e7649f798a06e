/*
 * Sends the login request from the login screen on a worker thread; an IOException is only written
 * to the message log.
 */
package unnamed;

import java.io.IOException;

import se.evvitor.sttmobile.activity.LoginActivity;

final class RemoteLoginRunnable implements Runnable
{
	private LoginButtonClickListener owner;

	RemoteLoginRunnable(final LoginButtonClickListener owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{
		try
		{
			LoginActivity.sendLoginRequest(this.owner.activity);
		}
		catch(final IOException e)
		{
			MessageLog.log("DID NOT WORK: " + e);
		}
	}
}

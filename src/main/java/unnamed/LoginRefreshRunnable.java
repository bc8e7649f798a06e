/*
 * Resets the session manager's login state by calling setLoginState with both flags false.
 */
package unnamed;

import se.evvitor.sttmobile.activity.LoginActivity;

public final class LoginRefreshRunnable implements Runnable
{
	private LoginActivity activity;
	
    public LoginRefreshRunnable(final LoginActivity activity)
	{
		this.activity = activity;
	}

	@Override
    public final void run()
    {
    	this.activity.getSessionManager().setLoginState(false, false);
    }
}

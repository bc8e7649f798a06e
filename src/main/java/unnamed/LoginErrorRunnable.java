/*
 * Runs on the UI thread after a failed login. It cancels the pending timeout message 100, closes
 * the progress indicator and shows an error.
 */
package unnamed;

import se.evvitor.sttmobile.activity.LoginActivity;

final class LoginErrorRunnable implements Runnable
{
	private LoginCallback owner;
	private int           errorCode;

	LoginErrorRunnable(final LoginCallback owner, final int aReponseCode)
	{
		this.owner = owner;
		this.errorCode = aReponseCode;
	}

	@Override
	public final void run()
	{
		if(LoginActivity.getTimeoutHandler(this.owner.owner.activity) != null)
		{
			LoginActivity.getTimeoutHandler(this.owner.owner.activity).removeMessages(100);
		}
		LoginActivity.dismissProgress(this.owner.owner.activity);

		// Codes 3, 4, 10 and 14 are shown as received; any other code, e.g. 5, is shown as the
		// generic error 2.
		if(this.errorCode == 3 || this.errorCode == 4 || this.errorCode == 10 || this.errorCode == 14)
		{
			this.owner.owner.activity.showLoginError(this.errorCode);
		}
		else
		{
			this.owner.owner.activity.showLoginError(2);
		}
	}
}

/*
 * Posted by LoginActivityCallback when the session is logged out; it shows login error 2.
 */
package unnamed;

final class LoginTimeoutRunnable implements Runnable
{
	private LoginActivityCallback owner;
	
	LoginTimeoutRunnable(final LoginActivityCallback owner)
	{
		this.owner = owner;
	}

	@Override
    public final void run()
    {
		this.owner.activity.showLoginError(2);
    }
}

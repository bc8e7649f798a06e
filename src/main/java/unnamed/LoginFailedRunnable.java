/*
 * Posted by LoginActivityCallback when the session goes offline; it shows login error 2.
 */
package unnamed;

final class LoginFailedRunnable implements Runnable
{
	private LoginActivityCallback owner;
	
	LoginFailedRunnable(final LoginActivityCallback owner)
	{
		this.owner = owner;
	}

	@Override
    public final void run()
    {
		this.owner.activity.showLoginError(2);
    }
}

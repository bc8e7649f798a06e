/*
 * Login flag listener that forwards success (enable) and failure (disable with a response code) to
 * the login screen by posting LoginSuccessRunnable or LoginErrorRunnable on its UI thread.
 */
package unnamed;

final class LoginCallback implements FlagListener
{
	final LoginButtonClickListener owner;

	LoginCallback(final LoginButtonClickListener owner)
	{
		this.owner = owner;
	}

	@Override
	public final void enable()
	{
		this.owner.activity.runOnUiThread(new LoginSuccessRunnable(this));
	}

	@Override
	public final void disable(final int aReponseCode)
	{
		this.owner.activity.runOnUiThread(new LoginErrorRunnable(this, aReponseCode));
	}
}

package unnamed;

final class EmptyLoginCallback implements SyncListener
{
	private LoginButtonClickListener controller;

	EmptyLoginCallback(final LoginButtonClickListener controller)
	{
	}

	@Override
	public final void onLoginSucceeded()
	{
	}

	@Override
	public final void onLoginFailed()
	{
	}
}

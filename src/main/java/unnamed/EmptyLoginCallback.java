/*
 * Sync listener whose offline and logged-out callbacks do nothing; it is passed to logout when the
 * login button finds no network.
 */
package unnamed;

final class EmptyLoginCallback implements SyncListener
{
	private LoginButtonClickListener controller;

	EmptyLoginCallback(final LoginButtonClickListener controller)
	{
	}

	@Override
	public final void onOffline()
	{
	}

	@Override
	public final void onLoggedOut()
	{
	}
}

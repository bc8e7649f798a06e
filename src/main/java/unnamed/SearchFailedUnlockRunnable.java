/*
 * Runs on the UI thread to close the unlock callback's progress dialog, ignoring any exception the
 * dismiss throws.
 */
package unnamed;

final class SearchFailedUnlockRunnable implements Runnable
{
	private SearchCallbackUnlock owner;

	SearchFailedUnlockRunnable(SearchCallbackUnlock owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run() {
		try {
			this.owner.progressDialog.dismiss();
		} catch (Exception e) {
		}
	}
}

package unnamed;

// Anonymous inner class inside LockSearchListCallback
final class DismissListRunnable implements Runnable {
	
	// The outer LockSearchListCallback
	private LockSearchListCallback outer;

	DismissListRunnable(final LockSearchListCallback outer) {
        this.outer = outer;
    }

	/**
	 * Posted when the search completes, to close the dialog on the UI thread.
	 */
	@Override
	public final void run() {
		outer.dialog.dismiss();
	}

}

package unnamed;

// Anonymous inner class inside LockSearchRegisterLockCallback
final class DismissDialogRunnable implements Runnable {
	
	// The outer LockSearchRegisterLockCallback
	private LockSearchRegisterLockCallback owner;

	DismissDialogRunnable(LockSearchRegisterLockCallback owner) {
        this.owner = owner;
    }

	/**
	 * Only closes the owner's progress dialog and shows no message.
	 */
	@Override
	public final void run() {
		owner.progressDialog.dismiss();
	}

}

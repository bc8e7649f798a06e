package unnamed;

// Anonymous inner class inside UnlockCallback2
final class DismissDialogRunnable implements Runnable {
	
	// The outer UnlockCallback2
	private UnlockCallback2 owner;

	DismissDialogRunnable(UnlockCallback2 owner) {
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

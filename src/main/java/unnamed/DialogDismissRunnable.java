/*
 * Dismisses the given password dialog when run, so the dismissal can be queued as a Runnable.
 */
package unnamed;

final class DialogDismissRunnable implements Runnable {
    private PasswordDialog dialog;

    DialogDismissRunnable(PasswordDialog passwordDialog) {
        this.dialog = passwordDialog;
    }

    public final void run() {
        this.dialog.dismiss();
    }
}

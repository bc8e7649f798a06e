/*
 * Closes FirmwareUpgrader's progress dialog on the UI thread when it is showing, swallowing any
 * exception that dismiss throws.
 */
package unnamed;

final class DismissProgressRunnable implements Runnable {

    private FirmwareUpgrader owner;

    DismissProgressRunnable(FirmwareUpgrader firmwareUpgrader) {
        this.owner = firmwareUpgrader;
    }

    @Override
    public void run() {
        if (owner.progressDialog.isShowing()) {
            try {
                owner.progressDialog.dismiss();
            } catch (final Exception e) {
            }
        }
    }
}

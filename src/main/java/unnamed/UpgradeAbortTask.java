/*
 * Declares command type 60, shared with FirmwareAbortTask.
 */
package unnamed;

public final class UpgradeAbortTask extends AbstractCommand {
    private UpgradeCommand parent;

    private UpgradeAbortTask(UpgradeCommand command) {
    }

    @Override
    public final int getType() {
        return 60;
    }
}

/*
 * Declares command type 60, the same type UpgradeAbortTask uses.
 */
package unnamed;

public final class FirmwareAbortTask extends AbstractCommand {
    private FirmwareUpgradeCommand parent;

    private FirmwareAbortTask(FirmwareUpgradeCommand parent) {
    }

    @Override
    public final int getType() {
        return 60;
    }
}

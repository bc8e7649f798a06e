/*
 * Command type 63, sent once after all firmware blocks unless the upgrade was cancelled.
 */
package unnamed;

public final class FirmwareProgressTask extends AbstractCommand {
    private FirmwareUpgradeCommand parent;

    public FirmwareProgressTask(FirmwareUpgradeCommand parent) {
    }

    @Override
    public final int getType() {
        return 63;
    }
}

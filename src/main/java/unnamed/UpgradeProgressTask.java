/*
 * Command type 63, sent once after all blocks unless the upgrade was cancelled.
 */
package unnamed;

public final class UpgradeProgressTask extends AbstractCommand {
    private UpgradeCommand parent;

    public UpgradeProgressTask(UpgradeCommand command) {
    }

    @Override
    public final int getType() {
        return 63;
    }
}

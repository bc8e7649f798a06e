/*
 * Long-running command of type 40 that uses the default 30-second polling limit.
 */
package unnamed;

public final class ResetOperation extends LongRunningCommand {
    public ResetOperation() {
    }

    @Override
    public final int getType() {
        return 40;
    }
}

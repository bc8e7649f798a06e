/*
 * Long-running command of type 41 that uses the default 30-second polling limit.
 */
package unnamed;

public final class CancelOperation extends LongRunningCommand {
    public CancelOperation() {
    }

    @Override
    public final int getType() {
        return 41;
    }
}

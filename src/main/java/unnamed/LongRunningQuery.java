/*
 * Abstract long-running command fixed to type 51, the type DataRequest also uses.
 */
package unnamed;

public abstract class LongRunningQuery extends LongRunningCommand {
    public LongRunningQuery() {
    }

    @Override
    public final int getType() {
        return 51;
    }
}

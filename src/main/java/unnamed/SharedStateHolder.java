/*
 * Holds one ConnectionFactory built when the class loads; every getShared call returns that same
 * instance.
 */
package unnamed;

public final class SharedStateHolder {
    private static ConnectionFactory shared = new ConnectionFactory();

    public static ConnectionFactory getShared() {
        return SharedStateHolder.shared;
    }
}

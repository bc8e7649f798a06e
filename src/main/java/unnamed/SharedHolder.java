/*
 * Creates one ConnectionFactory eagerly in its static initializer and returns that same final
 * instance from every getInstance call.
 */
package unnamed;

public final class SharedHolder {

    private static final ConnectionFactory instance;

    SharedHolder() {
    }

    static {
        ConnectionFactory ref;

        ref = new ConnectionFactory();
        instance = ref;
    }

    public static ConnectionFactory getInstance() {
        return instance;
    }
}

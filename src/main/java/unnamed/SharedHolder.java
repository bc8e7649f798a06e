package unnamed;

public final class SharedHolder {

    private static final SharedState instance;

    SharedHolder() {
    }

    static {
        SharedState ref;

        ref = new SharedState((byte) 0);
        instance = ref;
    }

    public static SharedState getInstance() {
        return instance;
    }
}

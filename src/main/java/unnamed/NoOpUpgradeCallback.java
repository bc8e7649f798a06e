package unnamed;

public final class NoOpUpgradeCallback implements Callback
{
    /**
     * The private constructor is reached through the byte one, which Callback.NONE uses.
     */
    private NoOpUpgradeCallback() {}

    NoOpUpgradeCallback(byte unused) {
        this();
    }

    @Override
    public void onComplete() { /* no op */ }

    @Override
    public void onFailure(Exception ex) { /* no op */ }
}

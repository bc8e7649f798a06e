package unnamed;

public final class NoOpUpgradeCallback implements Callback
{
    /**
     * The private constructor means no instance can be made from outside this class.
     */
    private NoOpUpgradeCallback() {}

    @Override
    public void onComplete() { /* no op */ }

    @Override
    public void onFailure(Exception ex) { /* no op */ }
}

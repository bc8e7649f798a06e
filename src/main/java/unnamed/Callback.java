package unnamed;

/**
 * Notified when an operation completes or fails.
 */
public interface Callback
{
	/**
	 * Shared default instance. Every user of NONE gets the same object.
	 */
	final Callback NONE = new NoOpUpgradeCallback((byte) 0);

	public abstract void onComplete();

	public abstract void onFailure(Exception e);
}

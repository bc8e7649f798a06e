package unnamed;

/**
 * Interface providing helper mechanism to specify
 * timeout rules.
 */
public interface TimeoutPolicy
{
	/**
	 * The default implementation of this interface.
	 */
	public static final TimeoutPolicy DEFAULT = new DefaultTimeoutPolicy();
	
	/**
	 * The time to wait before disconnecting.
	 */
	long getDisconnectTimeout();
	
	/**
	 * Number of times to retry sending a message.
	 */
	long getRetryCount();
	
	/**
	 * The time to wait for a response before re-sending.
	 */
	long getResponseTimeout();
}

package unnamed;

/**
 * Calculates a delay of a task based on the number of attempts made to run it.
 */
public interface Backoff
{
	/**
	 * Calculates the desired the backoff delay in milliseconds.
	 *
	 * @param attemptCount
	 *          the number of previous attempts made to run a task, where <code>0</code> means, this is the
	 *          first time backing off after an initial failure.
	 */
	long getDelayMillis(int attemptCount);
}

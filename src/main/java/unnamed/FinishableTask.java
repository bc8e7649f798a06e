package unnamed;

/**
 * Allows any task to identify itself as finished to dependencies.
 */
public interface FinishableTask
{
	void setFinished(boolean finished);

	boolean isFinished();

	/**
	 * Stores the throwable the task ended with. The pool passes null when the task completed
	 * normally.
	 */
	void setError(Throwable error);

	Throwable getError();
}

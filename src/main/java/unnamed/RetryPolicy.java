package unnamed;

/**
 * A retry policy that decides if the currently failed execution attempt should be retried.
 */
public class RetryPolicy
{
    final int attemptLimit;

    public RetryPolicy()
    {
        this(1);
    }


    public RetryPolicy(int attemptLimit)
    {
        this.attemptLimit = attemptLimit;
    }

    public boolean shouldRetry(int attemptCount)
    {
        // Allows attemptLimit retries after the first failure. The default limit of 1 retries at
        // attempt 0 but not at attempt 1.
        return attemptCount < attemptLimit;
    }
}

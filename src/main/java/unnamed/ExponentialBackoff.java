package unnamed;

/**
 * A backoff strategy using exponentially increasing delays.
 */
public class ExponentialBackoff implements Backoff
{
    // Resource identifiers
    public static final int RESOURCE_7F090000 = 2131296256;
    public static final int RESOURCE_7F090001 = 2131296257;
    public static final int RESOURCE_7F090002 = 2131296258;
    public static final int RESOURCE_7F090003 = 2131296259;

    private static final int defaultMultiplier = 2;

    private long baseDelayMillis;
    private int multiplier;

    private ExponentialBackoff(long baseDelayMillis)
    {
        this(baseDelayMillis, defaultMultiplier);
    }

    /**
     * @param baseDelayMillis  the base delay in milliseconds
     * @param multiplier       the factor the delay grows by with each attempt
     */
    public ExponentialBackoff(long baseDelayMillis, int multiplier) {
        this.baseDelayMillis = baseDelayMillis;
        this.multiplier = multiplier;
    }

    @Override
    public final long getDelayMillis(int attemptCount)
    {
        // Delay is base times multiplier to the power of attemptCount. For example, base 1000,
        // multiplier 2 and attempt 3 give 8000 ms.
        double delay = baseDelayMillis * Math.pow(multiplier, attemptCount);
        // The cast drops fractions, and results above Long.MAX_VALUE become Long.MAX_VALUE.
        return (long) delay;
    }

    /**
     * Leaves base and multiplier at 0, so every delay is 0.
     */
    public ExponentialBackoff()
    {
    }
}

package unnamed;

/**
 * Message to send to the server + meta information.
 */
public final class PendingRequest implements Comparable
{	
	private MessageSource source;
	OutgoingMessage message;
	long time;

	
	@Override
	public final int compareTo(Object other)
	{
		long otherTime = ((PendingRequest) other).time;
		// Sorts ascending by time, so the smallest time is taken first. Comparisons are used
		// instead of subtracting, which could overflow for far-apart long values. Comparing with
		// another type throws ClassCastException.
		return (this.time > otherTime ? 1 :
			(this.time < otherTime ? -1 : 0));
	}
	
	/**
	 * Construct an entry ready to be sent to the server.
	 * @param source owning queue.
	 * @param message message to send.
	 * @param time time at which to send message.
	 */
	public PendingRequest(MessageSource source, OutgoingMessage message, long time)
	{
		this.message = message;
		this.time = time;
	}
	
	private int compareTime(PendingRequest other)
	{
		return (this.time < other.time ? -1 :
			(this.time == other.time ? 0 : 1));
		
	}
	
	public final OutgoingMessage getMessage()
	{
		return  this.message;
	}
	
	public final long getTime()
	{
		return  this.time;
	}
	
}

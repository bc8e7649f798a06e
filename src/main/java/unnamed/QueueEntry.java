/*
 * Pairs an outgoing message with a time. toString renders the message's XML, so the message must
 * be non-null.
 */
package unnamed;

final class QueueEntry
{	
	private ConnectionManager manager;
	public OutgoingMessage message;
	public long time;
	
	public QueueEntry(ConnectionManager manager, OutgoingMessage message, long time)
	{
		this.message = message;
		this.time = time;
	}
	
	@Override
	public final String toString()
	{
		return message.toXml();
	}
}

package unnamed;

/**
 * Used to confirm messages received from the server.
 */
public final class PostRequest extends OutgoingMessage
{
	// presents the message as XML
	@Override
	public final String toXml()
	{
		String data = buildHeader();
		// The whole header from buildHeader is wrapped in one Ack element.
		return "<Ack>" + data + "</Ack>";
	}
}

package unnamed;

/**
 * Keep Alive message to be sent when necessary.
 */
public final class KeepAliveRequest extends RequestMessage
{
	/** the keep alive xml string */
	private static final String KEEP_ALIVE_XML = "<KeepAlive></KeepAlive>";
	
	/** Send a keep alive */
	@Override
	public final String getDataXml()
	{
		// Always the same empty element; a keep-alive carries no data.
		return KEEP_ALIVE_XML;
	}
}

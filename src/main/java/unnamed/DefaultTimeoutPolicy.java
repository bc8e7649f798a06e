/*
 * Supplies the fixed values behind TimeoutPolicy.DEFAULT: the session's default disconnect
 * timeout, three retries, and a response timeout of 10.
 */
package unnamed;

import se.evvitor.sttmobile.data.SessionSettings;

final class DefaultTimeoutPolicy implements TimeoutPolicy
{
	@Override
	public final long getDisconnectTimeout()
	{
		return (long) SessionSettings.DEFAULT_DISCONNECT_TIMEOUT;
	}

	@Override
	public final long getRetryCount()
	{
		return 3;
	}

	@Override
	public final long getResponseTimeout()
	{
		return (long) 10;
	}
}

/*
 * Base of the messages handed to the DM80 client. Subclasses supply getMsg. This class keeps the
 * sending client, a per-message timeout and retry limit that stay -1 until set, and builds the
 * MessageID/DateTime header. The success, failure-or-timeout and abort hooks do nothing unless a
 * subclass overrides them.
 */
package se.evvitor.sttmobile.dm80;

import se.evvitor.sttmobile.log.EventLog;
import se.evvitor.sttmobile.util.CalendarUtil;
import se.evvitor.sttmobile.util.StringUtil;

public abstract class OutgoingMessage 
{
	protected String msgId;
	protected static long nextUniqueMsgId = 0;
	private Dm80Client sender;
	private static final String HEADER_TEMPLATE = "<MessageID>$MessageID</MessageID><DateTime>$DateTime</DateTime>";
	private long timeout = -1;
	private int maxRetryCount = -1;
	
	public void setSender(Dm80Client sender)
	{
		this.sender = sender;
	}
	
	public Dm80Client getSender()
	{
		// Each call writes a line to the event log.
		EventLog.add("getsender++++++++");
		return sender;
	}
	
	public abstract String getMsg();
	
	public void onFailureOrTimeout()
	{
		// default do nothing
	}
	
	public void onSuccessfulSend()
	{
		// default do nothing
	}
	
	public void onAbort()
	{
		// default do nothing
	}
	
	public String getHeader()
	{
		String header = HEADER_TEMPLATE;
		// The id is taken once from the static counter, on the first header build; e.g. the first
		// message gets "0" and the next "1". A rebuilt header for the same object keeps its id
		// while DateTime is refreshed on every call.
		if (msgId == null)
		{
			msgId = String.valueOf(nextUniqueMsgId++);
		}
		header = StringUtil.replace(header, "$MessageID", msgId);
		header = StringUtil.replace(header, "$DateTime", CalendarUtil.getDateTimeString());
		return header;
	}

	public long getTimeout()
	{
		return timeout;
	}

	public void setTimeout(long timeout)
	{
		this.timeout = timeout;
	}

	public int getMaxRetryCount()
	{
		return maxRetryCount;
	}

	public void setMaxRetryCount(int maxRetryCount)
	{
		this.maxRetryCount = maxRetryCount;
	}
	
	public String toString()
	{
		return StringUtil.getClassName(getClass().getName());
	}
	
}

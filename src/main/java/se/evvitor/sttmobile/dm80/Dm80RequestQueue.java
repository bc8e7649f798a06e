/*
 * Holds outgoing messages in a queue ordered by a time value, smallest first, and refuses some
 * duplicates on insert. addRequest wraps each message with its time. A TaskMessagePost or
 * RegistrationPost is rejected when a queued message of the same class has equal getMsgData. An
 * AuthRequiredRequest is rejected when any AuthRequiredRequest is already queued. All public
 * methods are synchronized on this instance, so adds and removes from different threads do not
 * interleave.
 */
package se.evvitor.sttmobile.dm80;

import java.util.Iterator;

import se.evvitor.sttmobile.log.EventLog;

public class Dm80RequestQueue 
{
	public class PriorityRequest implements java.lang.Comparable<PriorityRequest> 
	{
		private OutgoingMessage msg;
		private long time;
		
		public PriorityRequest(OutgoingMessage msg, long time) 
		{
			this.msg = msg;
			this.time = time;
		}

		/**
		 * Ascending by time, so the PriorityQueue head is the smallest time; equal times return 0,
		 * and PriorityQueue gives no order between such ties.
		 */
		public int compareTo(PriorityRequest obj) 
		{
			PriorityRequest request = obj;
			
			long thisTime = this.time;
			long otherTime = request.time;
			
			return ( thisTime > otherTime ? 1 : (thisTime < otherTime ? -1 : 0));
			
		}
		
		public OutgoingMessage getMessage()
		{
			return msg;
		}

		public long getTime()
		{
			return time;
		}
	}
	
	java.util.PriorityQueue<PriorityRequest> priorityQueue = new java.util.PriorityQueue<PriorityRequest>();
	
	public Dm80RequestQueue() 
	{
	}

	/**
	 * Each duplicate check scans the whole queue; a rejected message is only logged, and the
	 * caller gets no return value telling it so.
	 */
	synchronized public void addRequest(OutgoingMessage msg, long time) 
	{
		PriorityRequest request = new PriorityRequest(msg, time);
		boolean found = false;
		if(msg instanceof TaskMessagePost)
		{
			// PriorityQueue iteration is not in priority order, which is fine here because the
			// scan only looks for any match.
			for(Iterator<PriorityRequest> iter = priorityQueue.iterator(); iter.hasNext(); )
			{
				PriorityRequest requestItem=iter.next();
				if(requestItem.msg instanceof TaskMessagePost)
				{
					String iItemData=((TaskMessagePost)requestItem.msg).getMsgData();
					String msgData=((TaskMessagePost)msg).getMsgData();
					if(iItemData.equals(msgData))
					{
						EventLog.add("!!!!!taskmessage found dont add in priorityQueue: "+msg.getMsg());
						found=true;
						break;
					}
				}
				
			}
		}
		if(msg instanceof RegistrationPost)
		{
			for(PriorityRequest requestItem:priorityQueue)
			{
				if(requestItem.msg instanceof RegistrationPost)
				{
					String iItemData=((RegistrationPost)requestItem.msg).getMsgData();
					String msgData=((RegistrationPost)msg).getMsgData();
					if(iItemData.equals(msgData))
					{
						EventLog.add("!!!!!RegistrationPost found dont add in priorityQueue: "+msg.getMsg());
						found=true;
						break;
					}
				}
				
			}
		}
		if(msg instanceof AuthRequiredRequest)
		{
			for(PriorityRequest requestItem:priorityQueue)
			{
				if(requestItem.msg instanceof AuthRequiredRequest)
				{
					EventLog.add("!!!!!AuthRequiredRequest found dont add in priorityQueue: "+msg.getMsg());
					found=true;
					break;
				}
				
			}
		}
		if(!found)
		{	
			priorityQueue.add(request);
			EventLog.add("priorityQueue addRequest size is:_"+priorityQueue.size());
		}
	}

	synchronized public PriorityRequest getRequest() 
	{
		EventLog.add("priorityQueue getRequest size is:_"+priorityQueue.size());
		// Returns null instead of throwing when empty, so callers must check before using the
		// result.
		return priorityQueue.isEmpty() ? null : priorityQueue.remove();
	}
	
	synchronized public int getsize()
	 {
			return priorityQueue.isEmpty() ? 0 : priorityQueue.size();
	 }
		
}

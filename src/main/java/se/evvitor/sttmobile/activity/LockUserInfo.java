package se.evvitor.sttmobile.activity;

import java.io.Serializable;

import se.evvitor.sttmobile.data.LockInfo;
import se.evvitor.sttmobile.data.ServiceConsumer;

/**
 * One row of the found-lock list: a consumer, its matched lock and whether it had a started visit
 * when the row was added.
 */
public class LockUserInfo implements Serializable
{
	private static final long serialVersionUID = 2312523308225380061L;
	
  public ServiceConsumer consumer;
	public LockInfo lockInfo;
	public boolean hasStartedVisit;
  final FindlockAndBleActivity activity;
	
	public LockUserInfo(ServiceConsumer consumer, LockInfo lockInfo)
	{
		this(null, consumer, lockInfo, false);
	}

	public LockUserInfo(ServiceConsumer consumer, LockInfo lockInfo, boolean hasStartedVisit)
	{
		this(null, consumer, lockInfo, hasStartedVisit);
	}

	public LockUserInfo(
	    FindlockAndBleActivity activity,
	    ServiceConsumer consumer,
	    LockInfo lockInfo,
	    boolean hasStarted)
	{
	  this.activity = activity;
		this.consumer = consumer;
		this.lockInfo = lockInfo;
		this.hasStartedVisit = hasStarted;
	}

}

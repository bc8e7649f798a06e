/*
 * Acts on a user's lock selection according to the visit screen's pending action. Value 10
 * assigns, 11 attaches and 13 replaces a lock built from the selected lock info; any other value
 * does nothing.
 */
package unnamed;

import se.evvitor.sttmobile.activity.LockUserInfo;
import se.evvitor.sttmobile.activity.VisitActivity;
import se.jalrizo.mobile.lock.Lock;

public final class VisitLockCallback implements LockUserSelectListener {
	private VisitActivity visitActivity;
	
	private VisitLockCallback(VisitActivity a) { 
		visitActivity = a; 
	}
	
	@Override
	public final void onUserSelected(LockUserInfo lockuserinfo) {
		if(visitActivity.pendingAction == 10)
		{
			VisitActivity.assignLock(visitActivity, false, new Lock(lockuserinfo.lockInfo));
		} else
		if(visitActivity.pendingAction == 11)
		{
			VisitActivity.attachLock(visitActivity, new Lock(lockuserinfo.lockInfo));
		} else
		if(visitActivity.pendingAction == 13)
		{
			Lock lock = new Lock(lockuserinfo.lockInfo);
			VisitActivity.replaceLock(visitActivity, lock);
		}
	}
	
	/**
	 * The byte parameter is not used and only selects this constructor.
	 */
	public VisitLockCallback(VisitActivity visitactivity, byte byte0)
	{
		this(visitactivity);
	}
}

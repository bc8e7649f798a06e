/*
 * Handles a selected lock entry on the visit screen. For a card-type entry it shows dialog 28 when
 * the consumer already has both RFID values, and otherwise opens tag registration. Any other entry
 * reloads the consumer's locks from the lock database and applies the selection.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.LockUserInfo;
import se.evvitor.sttmobile.activity.TagRegistrationActivity;
import se.evvitor.sttmobile.activity.VisitActivity;

public final class VisitLockInfoCallback implements LockUserSelectListener {
	private VisitActivity visitActivity;
	
	private VisitLockInfoCallback(VisitActivity a) { 
		visitActivity = a; 
	}
	
	@Override
	@SuppressLint("NewApi")
	public final void onUserSelected(LockUserInfo lockuserinfo) {
		// The card type is recognised by comparing the description with the localised card label.
		if(lockuserinfo.lockInfo.description.equals(visitActivity.getString(R.string.reg_lock_type_card))) {
			String rfid = VisitActivity.getVisit(visitActivity).consumer.rfid;
			String rfidSecond = VisitActivity.getVisit(visitActivity).consumer.rfidSecond;
			if(rfid != null && !rfid.isEmpty() && rfidSecond != null && !rfidSecond.isEmpty()) {
				visitActivity.showDialog(28);
			} else {
				Intent intent = new Intent(visitActivity, TagRegistrationActivity.class);
				visitActivity.startActivity(intent);
			}
		}
		else
		{
			Cursor cursor = VisitActivity.getLockDatabase(visitActivity).queryLockInfoByServerPersonId(VisitActivity.getVisit(visitActivity).consumer.serverId);
			if(cursor != null) {
				// The cursor is closed after reading; a null cursor leaves the consumer's current
				// locks unchanged.
				VisitActivity.getVisit(visitActivity).consumer.locks = LockInfoStore.readLockInfoListSafely(cursor);
				
				if(cursor != null) cursor.close();
			}
			VisitActivity.applyLockInfo(visitActivity, lockuserinfo);
		}
	}
	
	/**
	 * The byte parameter is not used and only selects this constructor.
	 */
	VisitLockInfoCallback(VisitActivity visitactivity, byte byte0)
	{
		this(visitactivity);
	}
}

package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.Vector;

import se.evvitor.sttmobile.activity.UppgradeActivity;
import se.evvitor.sttmobile.data.LockInfo;
import se.jalrizo.mobile.lock.Lock;

/**
 * Shows UppgradeActivity's found locks, one row per FoundLock, with the row text from
 * FoundLock.toString. A tap on a row upgrades that lock to its recommended firmware.
 */
public final class FoundLockAdapter extends ArrayAdapter {
	private UppgradeActivity activity;

	public FoundLockAdapter(Context context, UppgradeActivity activity, int layout, Vector foundLocks) {
		super(context, layout, foundLocks);
		this.activity = activity;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View row = super.getView(position, convertView, parent);
		final FoundLock foundLock = (FoundLock) getItem(position);
		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The key and the versions come from the stored lock data; a lock not stored is
				// only logged.
				Cursor c = new LockInfoStore(activity).queryLockInfoByAddress(foundLock.address);
				if (c == null) {
					MessageLog.log("No stored lock for " + foundLock.address);
					return;
				}
				LockInfo info = LockInfoStore.readFirstLockInfo(c);
				UppgradeActivity.startUpgrade(activity, new Lock(info), null, foundLock);
			}
		});
		return row;
	}
}

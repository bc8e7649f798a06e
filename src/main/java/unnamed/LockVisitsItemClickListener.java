/*
 * Starts an unlock when a row tagged with a Visit is clicked, while rows tagged with an Alarm or
 * anything else do nothing. When the activity has a consumer, that consumer's lock infos are first
 * read from LockInfoStore by server id into the visit's consumer. The cursor is then closed and
 * unlockWithVisit runs.
 */
package unnamed;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import se.evvitor.sttmobile.activity.LockVisitsActivity;
import se.evvitor.sttmobile.visit.Visit;

public final class LockVisitsItemClickListener implements AdapterView.OnItemClickListener {

	private LockVisitsActivity activity;

	public LockVisitsItemClickListener(LockVisitsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View v, final int position, final long id) {
		final Object tag = v.getTag();
		if (tag instanceof Alarm) {
			// Alarm entries are not handled here
		} else if (tag instanceof Visit) {
			final Visit visit = (Visit) tag;
			if (visit != null) {
				// Update the locks in the consumer for the visit
				if (LockVisitsActivity.getConsumer(activity) != null) {
					final LockInfoStore store = new LockInfoStore(activity.getApplicationContext());
					final Cursor myCursor = store.queryLockInfoByServerPersonId(LockVisitsActivity.getConsumer(activity).serverId);
					// A null cursor leaves the visit's locks as they were, and the unlock still
					// goes ahead.
					if (myCursor != null) {
						visit.consumer.locks = LockInfoStore.readLockInfoListSafely(myCursor);
						if (myCursor != null) {
							myCursor.close();
						}
					}
				}
				LockVisitsActivity.unlockWithVisit(activity, visit);
			}
		}
	}
}

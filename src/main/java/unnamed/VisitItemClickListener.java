/*
 * Opens a tapped visit. Rows tagged with an alarm or any other non-visit object are ignored. For a
 * visit, the consumer's lock information is loaded from local storage if it is not loaded yet. The
 * visit then becomes the app's current visit, VisitActivity starts with the StartVisit flag, and
 * this activity finishes.
 */
package unnamed;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import se.evvitor.sttmobile.activity.ConsumerActionActivity;
import se.evvitor.sttmobile.activity.VisitActivity;
import se.evvitor.sttmobile.visit.Visit;

public final class VisitItemClickListener implements AdapterView.OnItemClickListener
{
	private ConsumerActionActivity activity;

	public VisitItemClickListener(ConsumerActionActivity activity) {
		this.activity = activity;
	}

	public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object tag = view.getTag();
		if (!(tag instanceof Alarm))
		{
			if ((tag instanceof Visit))
			{
				Visit visit = (Visit)tag;

				// Locks are read at most once per consumer. The cursor is closed only after its
				// rows have been read into the lock list.
				if (visit.consumer.locks == null)
				{
					Cursor cursor = new LockInfoStore(this.activity.getApplicationContext()).queryLockInfoByServerPersonId(visit.consumer.serverId);
					visit.consumer.locks = LockInfoStore.readLockInfoListSafely(cursor);
					if (cursor != null) {
						cursor.close();
					}
				}
				Intent intent = new Intent(this.activity, VisitActivity.class);
				intent.putExtra("StartVisit", true);
				// VisitActivity gets the visit through the app's currentVisit field, because the
				// intent carries only the StartVisit flag.
				this.activity.getApp().currentVisit = visit;

				this.activity.startActivity(intent);
				this.activity.finish();
			}
		}
	}
}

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

	public VisitItemClickListener(ConsumerActionActivity argActivity) {
		this.activity = argActivity;
	}

	/**
	 * Acts only on rows tagged with a Visit. Alarm rows and other tags do nothing.
	 */
	public final void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
		Object localObject = paramView.getTag();
		if (!(localObject instanceof Alarm))
		{
			if ((localObject instanceof Visit))
			{
				Visit localVisit = (Visit)localObject;

				// Locks are loaded from local storage only while unset, so later clicks reuse
				// them.
				if (localVisit.consumer.locks == null)
				{
					Cursor localCursor = new LockInfoStore(this.activity.getApplicationContext()).queryLockInfoByServerPersonId(localVisit.consumer.serverId);
					localVisit.consumer.locks = LockInfoStore.readLockInfoListSafely(localCursor);
					// The cursor may be null. It is closed only after its rows have been read.
					if (localCursor != null) {
						localCursor.close();
					}
				}
				Intent localIntent = new Intent(this.activity, VisitActivity.class);
				localIntent.putExtra("StartVisit", true);
				// The visit is handed over through the app object, not the intent, so it must be
				// set before the activity starts.
				this.activity.getApp().currentVisit = localVisit;

				this.activity.startActivity(localIntent);
				this.activity.finish();
			}
		}
	}
}

/*
 * Returns the tapped lock entry to the caller of LockOperationActivity. The entry goes into the
 * activity's intent under the key myLockUserInfo, the result becomes RESULT_OK, and the activity
 * finishes.
 */
package unnamed;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import se.evvitor.sttmobile.activity.LockOperationActivity;
import se.evvitor.sttmobile.activity.LockUserInfo;

public final class LockOperationItemClickListener implements AdapterView.OnItemClickListener {

	private LockOperationActivity activity;

	private ListView listView;

	public LockOperationItemClickListener(LockOperationActivity activity, ListView listView) {
		this.activity = activity;
		this.listView = listView;
	}

	@Override
	public final void onItemClick(AdapterView adapterView, View view, int index, long position) {
		// Reading through the list view keeps the position in step with any footer the list
		// carries.
		LockUserInfo lockInfo = (LockUserInfo) listView.getItemAtPosition(index);

		Bundle bundle = new Bundle();
		bundle.putSerializable("myLockUserInfo", lockInfo);
		activity.intent.putExtras(bundle);
		activity.setResult(Activity.RESULT_OK, activity.intent);
		activity.finish();
	}
}

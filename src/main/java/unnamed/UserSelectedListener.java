/*
 * Item click handler for the user list. It takes the user name at the clicked position from the
 * screen's items and opens the login screen with that name as the userName extra.
 */
package unnamed;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import se.evvitor.sttmobile.activity.LoginActivity;
import se.evvitor.sttmobile.activity.UserSelectionActivity;

public final class UserSelectedListener implements AdapterView.OnItemClickListener {
	private UserSelectionActivity activity;

	public UserSelectedListener(UserSelectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(final AdapterView<?> adapterView, final View view, final int index, final long id) {
		// The name is read from the screen's items by index, so that Vector must be in the same
		// order as the adapter rows.
		String selectedUserName = (String) this.activity.items.elementAt(index);
		Intent intent = new Intent(activity, LoginActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses a login screen already in the task and drops the
		// screens above it, delivering this intent to it instead of stacking a new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("userName", selectedUserName);
		this.activity.startActivity(intent);
	}
}

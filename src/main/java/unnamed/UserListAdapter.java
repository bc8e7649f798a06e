/*
 * Adapter that shows user names as single TextView rows for the user selection screen, setting
 * each name both as the text and as the tag.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Vector;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.UserSelectionActivity;

public final class UserListAdapter extends ArrayAdapter {

	private UserSelectionActivity activity;
	private Vector users;

	public UserListAdapter(final UserSelectionActivity ma, final Context context,
			final int textViewResourceId, final Vector users) {
		// The same Vector backs both the base ArrayAdapter and users, so the row count and the
		// names drawn come from one list.
		super(context, R.layout.simple_visit_item, users);
		this.activity = ma;
		this.users = users;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		View retView = convertView;

		// A recycled row is reused; a new row is inflated only when none is given.
		if (retView == null) {
			LayoutInflater vi = (LayoutInflater) this.activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			retView = vi.inflate(R.layout.simple_visit_item, null);
		}

		String userName = (String) users.get(position);
		// For a null name the row is returned untouched, so a recycled row keeps whatever text it
		// had.
		if (userName != null) {
			// The layout root itself is cast to TextView, so the row layout's root must be a
			// TextView.
			TextView label = (TextView) retView;
			if (label != null) {
				label.setText(userName);
				label.setTag(userName);
			}
		}
		return retView;
	}
}

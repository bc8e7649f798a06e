/*
 * Adapter that shows NamedItem teams as single TextView rows. It writes each item's name as the
 * row text and the item itself as the tag, which the click listener reads back.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Vector;

import se.evvitor.sttmobile.R;

public final class TeamListAdapter extends ArrayAdapter {

	private Activity activity;
	private Vector items;

	public TeamListAdapter(final Activity activity,
			final Context context, final int textViewResourceId,
			final Vector users) {
		// The same Vector backs both the base ArrayAdapter and items, so the row count and the
		// rows drawn come from one list.
		super(context, R.layout.simple_visit_item, users);
		this.activity = activity;
		this.items = users;
	}

	@Override
	public final View getView(final int position, final View convertView,
			final ViewGroup parent) {
		View view = convertView;
		// A recycled row is reused as it is; only when no row is given is a new one inflated.
		if (view == null) {
			LayoutInflater vi = (LayoutInflater) this.activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.simple_visit_item, null);
		}
		NamedItem item = (NamedItem) this.items.get(position);
		if (item != null) {
			// The inflated layout root is used directly as the TextView, so that layout's root
			// must be a TextView.
			TextView label = (TextView) view;
			if (label != null) {
				label.setText(item.name);
				// Storing the item as the tag lets the click listener get the team id without
				// looking it up by position.
				label.setTag(item);
			}
		}
		return view;
	}
}

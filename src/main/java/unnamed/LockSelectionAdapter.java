/*
 * Builds each row by inflating visit_list_entry through the activity and treating the inflated
 * view itself as a TextView, whose text is the item's name and whose tag is the item.
 * LockSelectionItemClickListener reads that text back, so the shown name is what selectLockById
 * receives.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Vector;

import se.evvitor.sttmobile.activity.LockSelectionActivity;

// A simple adapter that maps a list of named items to the
// visit_list_entry layout
public final class LockSelectionAdapter extends ArrayAdapter {

	private LockSelectionActivity activity;
	private Vector items;

	public LockSelectionAdapter(final LockSelectionActivity activity, final Context context, final int textViewResourceId, final Vector objects) {
		super(context, R.layout.visit_list_entry, objects);
		this.activity = activity;
		this.items = objects;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			final LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.visit_list_entry, null);
		}

		final NamedItem o = (NamedItem) items.get(position);
		if (o != null) {

			// The cast needs the root view of visit_list_entry to be a TextView, or getView throws
			// ClassCastException.
			final TextView text = (TextView) v;
			if (text != null) {
				text.setText(o.name);
				text.setTag(o);
			}
		}
		return v;
	}
}

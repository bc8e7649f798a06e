package unnamed;

import se.evvitor.sttmobile.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Vector;

import se.evvitor.sttmobile.visit.Visit;

// A simple adapter that maps a list of visits to the
// visit_list_entry layout
public final class LockSearchVisitListAdapter extends ArrayAdapter {

	private Vector visits;

	public LockSearchVisitListAdapter(final Context context, final int textViewResourceId, final Vector objects) {
		super(context, R.layout.visit_list_entry, objects);
		visits = objects;
	}

	/**
	 * The row view is cast directly, so the visit_list_entry root must be a TextView.
	 */
	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		View v = convertView;
		if (v == null) {
			final LayoutInflater vi = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.visit_list_entry, null);
		}

		final Visit o = (Visit) visits.get(position);
		if (o != null) {

			final TextView text = (TextView) v;
			if (text != null) {
				// The "@@Unplanned" entry added by grouping shows the not-planned text instead of
				// a time and name.
				if (o.description == "@@Unplanned") {
					text.setText(R.string.NOT_PLANNED_ACTIVITY);
					text.setTag(o);
				} else {

					// Visits with status 3 get an empty row with no tag, also when the row is
					// recycled.
					if (o.status != 3) {
						text.setText(AppIcon.formatShortTime(o.getStartTime()) + " " + o.name);
						text.setTag(o);
					} else {
						text.setText("");
						text.setTag(null);
					}
				}
			}
		}
		return v;
	}
}

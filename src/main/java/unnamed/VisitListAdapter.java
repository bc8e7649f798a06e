/*
 * Adapter that shows visits as single TextView rows. The text depends on the visit: a fixed text
 * for the unplanned marker, otherwise the start time and name, and an empty row for status 3.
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

import se.evvitor.sttmobile.visit.Visit;

public final class VisitListAdapter extends ArrayAdapter {
	private Vector visits;

	public VisitListAdapter(Context context, int resource, Vector visits) {
		super(context, R.layout.simple_visit_item, visits);
		this.visits = visits;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// A missing row is inflated through the layout inflater service; a recycled row is reused.
		if (row == null)
			row = ((LayoutInflater) getContext().getSystemService("layout_inflater"))
					.inflate(R.layout.simple_visit_item, null);
		Visit visit = (Visit) this.visits.get(position);
		if (visit != null) {
			TextView textView = (TextView) row;
			if (textView != null) {
				// The unplanned marker row shows a fixed string resource instead of the visit's
				// own data, but the visit is still stored as the tag.
				if (visit.description == "@@Unplanned") {
					textView.setText(R.string.missing_planned_visit);
					textView.setTag(visit);
				} else if (visit.status != 3) {
					String startTime = AppIcon.formatHourMinute(visit.getStartTime());
					textView.setText(startTime + " " + visit.name);
					textView.setTag(visit);
				} else {
					// Text and tag are both cleared because the row may be recycled from another
					// visit; a click handler then gets a null tag for this row.
					textView.setText("");
					textView.setTag(null);
				}
			}
		}
		return row;
	}
}

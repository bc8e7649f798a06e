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

	public VisitListAdapter(Context paramContext, int paramInt, Vector paramVector) {
		super(paramContext, R.layout.simple_visit_item, paramVector);
		this.visits = paramVector;
	}

	@Override
	public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		Object localObject = paramView;
		// Reuses the recycled row when one is given, otherwise inflates a new one; the row root
		// must be a TextView.
		if (localObject == null)
			localObject = ((LayoutInflater) getContext().getSystemService("layout_inflater"))
					.inflate(R.layout.simple_visit_item, null);
		Visit localVisit = (Visit) this.visits.get(paramInt);
		if (localVisit != null) {
			TextView localTextView = (TextView) localObject;
			if (localTextView != null) {
				// Unplanned placeholder visits get a fixed label instead of start time and name.
				if (localVisit.description == "@@Unplanned") {
					localTextView.setText(R.string.missing_planned_visit);
					localTextView.setTag(localVisit);
				} else if (localVisit.status != 3) {
					String localString = AppIcon.formatHourMinute(localVisit.getStartTime());
					localTextView.setText(localString + " " + localVisit.name);
					localTextView.setTag(localVisit);
				} else {
					localTextView.setText("");
					localTextView.setTag(null);
				}
			}
		}
		return (View) localObject;
	}
}

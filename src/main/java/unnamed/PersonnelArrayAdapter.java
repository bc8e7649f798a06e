/*
 * Adapter for a list of personnel activities, where visits are one kind. Each row shows the start
 * time as hour and minute, a relative-day label only when the start is not today, and a
 * description. Visits use their name; other activities use their description field. The row's tag
 * holds the activity for click handlers.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Date;
import java.util.Vector;

import se.evvitor.sttmobile.data.PersonnelActivity;
import se.evvitor.sttmobile.visit.Visit;

public final class PersonnelArrayAdapter extends ArrayAdapter<View>
{
	private Vector visits;

	public PersonnelArrayAdapter(Context context, int textViewResourceId, Vector visits)
	{
		super(context, R.layout.visitlistitem, visits);
		this.visits = visits;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		View currentView = convertView;
		if (currentView == null){
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService("layout_inflater");

			currentView = inflater.inflate(R.layout.visitlistitem, null);
		}
		PersonnelActivity personnelActivity = (PersonnelActivity)this.visits.get(position);
		if (personnelActivity != null)
		{

			currentView.setTag(personnelActivity);

			TextView timeView = (TextView)currentView.findViewById(R.id.visitlistitem_time);
			TextView relativeDayView = (TextView)currentView.findViewById(R.id.visitlistitem_relativeday);
			TextView descriptionView = (TextView)currentView.findViewById(R.id.visitlistitem_description);
			// Each of the three views is null-checked, so a layout may leave any of them out.
			if (timeView != null)
			{
				timeView.setText(AppIcon.formatHourMinute(personnelActivity.getStartTime()));
			}
			if (relativeDayView != null)
			{
				Date startTime = personnelActivity.getStartTime();
				// For today's items the label is hidden. Otherwise it is set visible again,
				// because a recycled row may have been hidden for an earlier item.
				if (!AppIcon.isToday(startTime))
				{
					String relativeDay = AppIcon.formatRelativeDay(startTime, this.getContext());

					relativeDayView.setText(relativeDay);
					relativeDayView.setVisibility(View.VISIBLE);
				}
				else
				{
					relativeDayView.setVisibility(View.GONE);
				}
			}
			if (descriptionView != null)
			{
				// Visits are labelled by name instead of by the description field they inherit.
				if ((personnelActivity instanceof Visit))
				{
					String name = ((Visit)personnelActivity).getName();

					descriptionView.setText(name);
				}
				else
				{
					String description = personnelActivity.description;

					descriptionView.setText(description);
				}
			}
		}
		return currentView;
	}
}

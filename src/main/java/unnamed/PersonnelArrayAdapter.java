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

	/**
	 * The passed layout id is ignored. Rows always use visitlistitem.
	 */
	public PersonnelArrayAdapter(Context argContext, int argTextViewResourceId, Vector argObjects)
	{
		super(argContext, R.layout.visitlistitem, argObjects);
		visits = argObjects;
	}

	public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
		View currentView = paramView;
		if (currentView == null){
			Object localObject = (LayoutInflater)getContext().getSystemService("layout_inflater");

			currentView = ((LayoutInflater)localObject).inflate(R.layout.visitlistitem, null);
		}
		// Entries must be PersonnelActivity. Each text view missing from the layout is simply
		// skipped.
		PersonnelActivity localPersonnelActivity = (PersonnelActivity)this.visits.get(paramInt);
		if (localPersonnelActivity != null)
		{

			currentView.setTag(localPersonnelActivity);

			TextView localTextView1 = (TextView)currentView.findViewById(R.id.visitlistitem_time);
			TextView localTextView2 = (TextView)currentView.findViewById(R.id.visitlistitem_relativeday);
			TextView localTextView3 = (TextView)currentView.findViewById(R.id.visitlistitem_description);
			if (localTextView1 != null)
			{
				localTextView1.setText(AppIcon.formatHourMinute(localPersonnelActivity.getStartTime()));
			}
			if (localTextView2 != null)
			{
				Date localDate = localPersonnelActivity.getStartTime();
				// A start time today hides the relative-day label. Visibility 8 is GONE.
				if (!AppIcon.isToday(localDate))
				{
					String str2 = AppIcon.formatRelativeDay(localDate, this.getContext());

					localTextView2.setText(str2);
					localTextView2.setVisibility(View.VISIBLE);
				}
				else
				{
					localTextView2.setVisibility(View.GONE);
				}
			}
			if (localTextView3 != null)
			{
				// Visits show their own name. Other activities show their description field.
				if ((localPersonnelActivity instanceof Visit))
				{
					String str1 = ((Visit)localPersonnelActivity).getName();

					localTextView3.setText(str1);
				}
				else
				{
					String str1 = localPersonnelActivity.description;

					localTextView3.setText(str1);
				}
			}
		}
		return currentView;
	}
}

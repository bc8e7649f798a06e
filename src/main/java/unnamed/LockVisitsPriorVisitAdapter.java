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

public final class LockVisitsPriorVisitAdapter extends ArrayAdapter
{
	private Vector items;

	public LockVisitsPriorVisitAdapter(final Context aContext, final int textViewResourceId, final Vector list)
	{
		super(aContext, R.layout.list_item_lock_visit, list);
		this.items = list;
	}

	@Override
	public final View getView(final int aPosition, View convertView, final ViewGroup aGroup)
	{
		View view = convertView;
		if(convertView == null)
		{
			final LayoutInflater vi = (LayoutInflater)this.getContext().getSystemService("layout_inflater");
			view = vi.inflate(R.layout.list_item_lock_visit, (ViewGroup)null);
		}

		final PersonnelActivity visitItem = (PersonnelActivity)this.items.get(aPosition);
		if(visitItem != null)
		{
			view.setTag((Object)visitItem);
			final TextView startTimeText = (TextView)view.findViewById(R.id.visit_list_item_start_time);
			final TextView startDayText = (TextView)view.findViewById(R.id.visit_list_item_start_day);
			final TextView customerNameText = (TextView)view.findViewById(R.id.visit_list_item_customer_name);
			if(startTimeText != null)
			{
				startTimeText.setText(AppIcon.formatShortTime(visitItem.getStartTime()));
			}

			if(startDayText != null)
			{
				final Date start = visitItem.getStartTime();
				if(!AppIcon.isToday(start))
				{
					startDayText.setText(AppIcon.formatRelativeDay(start, this.getContext()));
					startDayText.setVisibility(View.VISIBLE);
				}
				else
				{
					startDayText.setVisibility(View.GONE);
				}
			}

			if(customerNameText != null)
			{
				if(visitItem instanceof Visit)
				{
					customerNameText.setText(((Visit)visitItem).getName());
				}
				else
				{
					customerNameText.setText(visitItem.description);
				}
			}
		}

		return view;
	}
}

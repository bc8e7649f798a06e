package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import se.evvitor.sttmobile.data.Service;

public final class ServiceNameArrayAdapter extends ArrayAdapter<View>
{
	private List services;
	private int layoutResId;

	/**
	 * Keeps the resource id so getView inflates the same layout the superclass was given.
	 */
	private ServiceNameArrayAdapter(Context context, int resId, List services2) {
		super(context, resId, services2);
		services = services2;
		layoutResId = resId;
	}

	public final View getView(int position, View v, ViewGroup parent) {
		View currentView = v;

		if (currentView == null)
		{
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService("layout_inflater");

			currentView = inflater.inflate(layoutResId, null);
		}

		Service service = (Service) services.get(position);

		if (service != null) {
			currentView.setTag(service);

			// The inflated root must be a TextView. Row and text view are the same object, so both
			// setTag calls tag one view.
			TextView textView = (TextView) currentView;

			textView.setText(service.name);
			textView.setTag(service);
		}
		return currentView;
	}
}

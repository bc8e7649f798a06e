package unnamed;

import se.evvitor.sttmobile.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.Vector;

import se.evvitor.sttmobile.data.ServiceConsumer;

public final class ConsumerArrayAdapter extends ArrayAdapter<View>
{
	private Vector consumers;
	private int layoutResId;

	public ConsumerArrayAdapter(Context argContext, int argTextViewResourceId, Vector argObjects) {
		// The passed layout id is ignored. Rows always use patientlistitem.
		super(argContext, R.layout.patientlistitem, argObjects);
		consumers = argObjects;
		layoutResId = R.layout.patientlistitem;
	}

	public final View getView(int index, View v, ViewGroup parent) {
		View currentView = v;

		if (currentView == null)
		{
			Object localObject = (LayoutInflater)getContext().getSystemService("layout_inflater");
			int i = layoutResId;

			currentView = ((LayoutInflater)localObject).inflate(i, null);
		}
		// With a null list or a null entry, the row is returned as it was.
		if (consumers != null) {
			ServiceConsumer consumer = (ServiceConsumer) consumers.get(index);
			if (consumer != null) {
				currentView.setTag(consumer);

				// The inflated root must itself be a TextView. Row and text view are the same
				// object, so it is tagged once in effect.
				TextView localTextView = (TextView) currentView;

				localTextView.setText(consumer.getName() + "\n" + consumer.ssn);
				localTextView.setTag(consumer);
			}
		}
		return currentView;
	}
}

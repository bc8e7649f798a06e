/*
 * List adapter that shows each service consumer as a single text row: the name, then the ssn field
 * on the next line. Rows reuse recycled views. Each row carries its consumer as a tag, so click
 * handlers such as PatientToggleListener can read it back.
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

import se.evvitor.sttmobile.data.ServiceConsumer;

public final class ConsumerArrayAdapter extends ArrayAdapter<View>
{
	private Vector consumers;
	private int layoutResId;

	public ConsumerArrayAdapter(Context context, int textViewResourceId, Vector consumers) {
		// The layout id passed by the caller is not used. Rows always use the patient list item
		// layout.
		super(context, R.layout.patientlistitem, consumers);
		this.consumers = consumers;
		layoutResId = R.layout.patientlistitem;
	}

	public final View getView(int index, View v, ViewGroup parent) {
		View currentView = v;

		if (currentView == null)
		{
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService("layout_inflater");
			currentView = inflater.inflate(layoutResId, null);
		}
		if (consumers != null) {
			ServiceConsumer consumer = (ServiceConsumer) consumers.get(index);
			if (consumer != null) {
				currentView.setTag(consumer);

				// The cast needs the root of the inflated layout to be a TextView. For a null
				// entry, a recycled view keeps its previous text and tag.
				TextView textView = (TextView) currentView;

				textView.setText(consumer.getName() + "\n" + consumer.ssn);
				textView.setTag(consumer);
			}
		}
		return currentView;
	}
}

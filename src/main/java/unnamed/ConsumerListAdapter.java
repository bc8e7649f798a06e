/*
 * List adapter that shows each service consumer by name, inflating or reusing a row view. It tags
 * both the row and its name view with the consumer, so click handlers can recover which consumer
 * was tapped.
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

public final class ConsumerListAdapter extends ArrayAdapter<View>
{
	private Vector consumers;
	private int layoutResId;

	public ConsumerListAdapter(Context context, int textViewResourceId, Vector consumers)
	{
		// The layout id passed by the caller is not used. Rows always use the second consumer list
		// item layout.
		super(context, R.layout.consumerlistitem2, consumers);
		this.consumers = consumers;
		layoutResId = R.layout.consumerlistitem2;
	}

	public final View getView(int index, View v, ViewGroup parent) {
		View currentView  = v;
		if (currentView == null)	{
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService("layout_inflater");
			currentView = inflater.inflate(layoutResId, null);
		}

		// The consumer vector must be non-null here. A null entry skips binding and returns the
		// view unchanged.
		ServiceConsumer consumer = (ServiceConsumer)consumers.get(index);

		if (consumer != null) {

			currentView.setTag(consumer);

			TextView textView = (TextView)currentView.findViewById(R.id.consumerlistitem2_name);
			textView.setText(consumer.getName());
			textView.setTag(consumer);
		}
		return currentView;
	}
}

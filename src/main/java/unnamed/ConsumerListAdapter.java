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

	public ConsumerListAdapter(Context argContext, int argTextViewResourceId, Vector argObjects)
	{
		// The passed layout id is ignored. Rows always use consumerlistitem2.
		super(argContext, R.layout.consumerlistitem2, argObjects);
		consumers = argObjects;
		layoutResId = R.layout.consumerlistitem2;
	}

	public final View getView(int index, View v, ViewGroup parent) {
		View currentView  = v;
		if (currentView == null)	{
			Object localObject = (LayoutInflater)getContext().getSystemService("layout_inflater");
			int i = layoutResId;

			currentView = ((LayoutInflater)localObject).inflate(i, null);
		}

		// The list itself must be non-null here. A null entry only skips filling the row.
		ServiceConsumer localServiceConsumer = (ServiceConsumer)consumers.get(index);

		if (localServiceConsumer != null) {

			// The consumer is tagged on both the row and the name view, so handlers can read it
			// from either.
			currentView.setTag(localServiceConsumer);

			TextView localTextView = (TextView)currentView.findViewById(R.id.consumerlistitem2_name);
			localTextView.setText(localServiceConsumer.getName());
			localTextView.setTag(localServiceConsumer);
		}
		return currentView;
	}
}

/*
 * Bound to one row's checkbox, this listener passes that row's service and the box's new checked
 * state to the adapter's listener. It does not redraw the list.
 */
package unnamed;

import android.view.View;
import android.widget.CheckBox;

import se.evvitor.sttmobile.data.Service;

final class ServiceCheckListener implements View.OnClickListener
{
	private Service service;
	private ServiceExpandableAdapter adapter;

	ServiceCheckListener(ServiceExpandableAdapter adapter, Service service)
	{
		this.adapter = adapter;
		this.service = service;
	}

	public final void onClick(View view) {
		boolean isChecked = ((CheckBox)view).isChecked();
		this.adapter.listener.onServiceChecked(this.service, isChecked);
	}
}

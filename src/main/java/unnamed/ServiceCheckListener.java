package unnamed;

import android.view.View;
import android.widget.CheckBox;

import se.evvitor.sttmobile.data.Service;

final class ServiceCheckListener implements View.OnClickListener
{
	private Service service;
	private ServiceExpandableAdapter adapter;

	ServiceCheckListener(ServiceExpandableAdapter argAdapter, Service argService)
	{
		this.adapter = argAdapter;
		this.service = argService;
	}

	/**
	 * The click has already toggled the checkbox, so isChecked is the new state.
	 */
	public final void onClick(View paramView) {
		boolean isChecked = ((CheckBox)paramView).isChecked();
		this.adapter.listener.onServiceChecked(this.service, isChecked);
	}
}

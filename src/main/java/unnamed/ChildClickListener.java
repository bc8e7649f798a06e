package unnamed;

import se.evvitor.sttmobile.R;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import se.evvitor.sttmobile.data.Service;

final class ChildClickListener
		implements ExpandableListView.OnChildClickListener {

	private ServiceExpandableAdapter adapter;

	ChildClickListener(ServiceExpandableAdapter argAdapter) {
		this.adapter = argAdapter;
	}

	/**
	 * Toggles the row's checkbox itself, reports the new state, then redraws. Returning true
	 * consumes the click.
	 */
	public final boolean onChildClick(ExpandableListView paramExpandableListView, View paramView, int paramInt1, int paramInt2, long paramLong) {
		Service localService = adapter.getService(paramInt1, paramInt2);
		boolean isChecked = false;

		CheckBox localCheckBox = (CheckBox)paramView.findViewById(R.id.servicelistitem_checkbox);
		if (localCheckBox.isChecked()) {
			localCheckBox.setChecked(false);
			isChecked = false;
		} else {
			localCheckBox.setChecked(true);
			isChecked = true;
		}
		this.adapter.listener.onServiceChecked(localService, isChecked);
		// The redraw recomputes checkboxes from the selected list, so the listener must update
		// that list or the toggle reverts.
		this.adapter.notifyDataSetChanged();
		return true;
	}
}

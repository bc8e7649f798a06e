/*
 * Handles a tap anywhere on a service row in the expandable list. It flips the row's checkbox,
 * passes the service and its new state to the adapter's listener, and asks the adapter to redraw.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import se.evvitor.sttmobile.data.Service;

final class ChildClickListener
		implements ExpandableListView.OnChildClickListener {

	private ServiceExpandableAdapter adapter;

	ChildClickListener(ServiceExpandableAdapter adapter) {
		this.adapter = adapter;
	}

	public final boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
		Service service = adapter.getService(groupPosition, childPosition);
		boolean isChecked = false;

		CheckBox checkBox = (CheckBox)view.findViewById(R.id.servicelistitem_checkbox);
		if (checkBox.isChecked()) {
			checkBox.setChecked(false);
			isChecked = false;
		} else {
			checkBox.setChecked(true);
			isChecked = true;
		}
		// After the redraw, getChildView sets each box from the adapter's selected list. The
		// flipped state therefore lasts only if the listener's change shows up in that list.
		this.adapter.listener.onServiceChecked(service, isChecked);
		this.adapter.notifyDataSetChanged();
		return true;
	}
}

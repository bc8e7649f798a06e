/*
 * Clears the collapsed group's slot in the adapter's expandedState array. getGroupView reads that
 * slot to show the collapsed indicator.
 */
package unnamed;

import android.widget.ExpandableListView;

final class GroupCollapseListener
		implements ExpandableListView.OnGroupCollapseListener {

	private ServiceExpandableAdapter adapter;

	GroupCollapseListener(ServiceExpandableAdapter adapter) {
		this.adapter = adapter;
	}

	public final void onGroupCollapse(int groupPosition) {
		adapter.expandedState[groupPosition] = 0;
	}
}

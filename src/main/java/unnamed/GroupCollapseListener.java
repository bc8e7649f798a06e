package unnamed;

import android.widget.ExpandableListView;

final class GroupCollapseListener
		implements ExpandableListView.OnGroupCollapseListener {

	private ServiceExpandableAdapter adapter;

	GroupCollapseListener(ServiceExpandableAdapter argAdapter) {
		adapter = argAdapter;
	}

	/**
	 * Resets the flag to 0 so the collapsed indicator is drawn.
	 */
	public final void onGroupCollapse(int paramInt) {
		adapter.expandedState[paramInt] = 0;
	}
}

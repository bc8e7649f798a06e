/*
 * Sets the expanded group's slot in the adapter's expandedState array to 1. getGroupView reads
 * that slot to show the expanded indicator.
 */
package unnamed;

import android.widget.ExpandableListView;

final class GroupExpandListener
        implements ExpandableListView.OnGroupExpandListener {

    private ServiceExpandableAdapter adapter;

    GroupExpandListener(ServiceExpandableAdapter adapter) {
	    this.adapter = adapter;
    }

    public final void onGroupExpand(int groupPosition) {
	    adapter.expandedState[groupPosition] = 1;
    }
}

package unnamed;

import android.widget.ExpandableListView;

final class GroupExpandListener
        implements ExpandableListView.OnGroupExpandListener {

    private ServiceExpandableAdapter adapter;

    GroupExpandListener(ServiceExpandableAdapter argAdapter) {
	    this.adapter = argAdapter;
    }

    /**
     * Marks the group expanded so the next bind draws the expanded indicator.
     */
    public final void onGroupExpand(int paramInt) {
	    adapter.expandedState[paramInt] = 1;
    }
}

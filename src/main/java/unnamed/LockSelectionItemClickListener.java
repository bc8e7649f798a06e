/*
 * Passes the clicked row's text to LockSelectionActivity.selectLockById, so the row view must be a
 * TextView holding the item's name, as LockSelectionAdapter builds it.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import se.evvitor.sttmobile.activity.LockSelectionActivity;

public final class LockSelectionItemClickListener implements AdapterView.OnItemClickListener {

	private LockSelectionActivity activity;

	public LockSelectionItemClickListener(LockSelectionActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(final AdapterView parent, final View v, final int position, final long id) {
		final String s = ((TextView) v).getText().toString();
		activity.selectLockById(s);
	}
}

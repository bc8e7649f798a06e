/*
 * When run, sets the given text on a TextView found by id in the search screen. If the id is not
 * in the current layout, nothing happens.
 */
package unnamed;

import android.widget.TextView;

final class SetTextRunnable implements Runnable {
	private TagSearchTask owner;
	private int viewId;
	private String text;

	SetTextRunnable(final TagSearchTask owner, int viewId, String text) {
		this.owner = owner;
		this.viewId = viewId;
		this.text = text;
	}

	@Override
	public final void run() {
		// The cast assumes any view found under this id is a TextView.
		TextView view = (TextView) this.owner.activity.findViewById(viewId);
		if (view != null) {
			view.setText(this.text);
		}
	}
}

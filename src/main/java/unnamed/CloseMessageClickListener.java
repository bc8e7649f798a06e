/*
 * Click handler that closes the message screen it was built with by finishing that activity,
 * whichever view was clicked.
 */
package unnamed;

import android.view.View;

import se.evvitor.sttmobile.activity.TesMessageActivity;

public final class CloseMessageClickListener implements View.OnClickListener {
	private TesMessageActivity activity;

	public CloseMessageClickListener(final TesMessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		this.activity.finish();
	}
}

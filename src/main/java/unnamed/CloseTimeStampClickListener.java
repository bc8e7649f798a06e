/*
 * Click handler that finishes the time stamp screen it holds, closing it whichever view raised the
 * click.
 */
package unnamed;

import android.view.View;

import se.evvitor.sttmobile.activity.TimeStampActivity;

public final class CloseTimeStampClickListener implements View.OnClickListener {

	private TimeStampActivity activity;

	public CloseTimeStampClickListener(final TimeStampActivity timeStampActivity) {
		this.activity = timeStampActivity;
	}

	@Override
	public final void onClick(View view) {
		this.activity.finish();
	}
}

/*
 * Dialog button handler that opens TagRegistrationActivity from the visit activity with an
 * explicit intent, without cancelling the dialog or waiting for a result.
 */
package unnamed;

import android.content.DialogInterface;
import android.content.Intent;

import se.evvitor.sttmobile.activity.TagRegistrationActivity;
import se.evvitor.sttmobile.activity.VisitActivity;

public final class TagRegistrationClickListener implements DialogInterface.OnClickListener {
	private VisitActivity activity;

	public TagRegistrationClickListener(VisitActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent;
		intent = new Intent(this.activity, TagRegistrationActivity.class);
		this.activity.startActivity(intent);
	}
}

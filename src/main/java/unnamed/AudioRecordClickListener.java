/*
 * View click handler that opens AudioRecordActivity on top of the VisitActivity it was built with,
 * using an explicit intent and not waiting for a result.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import se.evvitor.sttmobile.activity.AudioRecordActivity;
import se.evvitor.sttmobile.activity.VisitActivity;

public final class AudioRecordClickListener implements View.OnClickListener {
	private VisitActivity activity;

	public AudioRecordClickListener(VisitActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {

		Intent intent;

		intent = new Intent(this.activity, AudioRecordActivity.class);
		this.activity.startActivity(intent);
	}

}

package unnamed;

import android.app.Activity;
import android.view.View;

import se.evvitor.sttmobile.activity.LockOperationActivity;

public final class LockOperationCancelListener implements View.OnClickListener {

	private LockOperationActivity activity;

	public LockOperationCancelListener(LockOperationActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// Result 0 is RESULT_CANCELED, so the caller receives no lock entry.
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}

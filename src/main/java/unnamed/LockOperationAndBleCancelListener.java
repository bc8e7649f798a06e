/*
 * Click handler that ends LockOperationAndBleActivity with RESULT_CANCELED and no result intent,
 * so the caller gets no lock selection.
 */
package unnamed;

import android.app.Activity;
import android.view.View;

import se.evvitor.sttmobile.activity.LockOperationAndBleActivity;

public final class LockOperationAndBleCancelListener implements View.OnClickListener {
	private LockOperationAndBleActivity activity;

	public LockOperationAndBleCancelListener(LockOperationAndBleActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View view) {
		activity.setResult(Activity.RESULT_CANCELED);
		activity.finish();
	}
}

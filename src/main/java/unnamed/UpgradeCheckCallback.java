/*
 * Callback for a lock check whose results are handled on the UI thread. On success it vibrates for
 * 600 ms when a vibrator exists and posts UpgradeCheckRunnable with the reported lock. On failure
 * it first stores the lock as selected and then posts ShowRecommendedUpgradeRunnable. The fields
 * are package-visible so those runnables and RecommendedUpgradeClickListener can read the
 * activity, dialog and lock.
 */
package unnamed;

import android.app.AlertDialog;
import android.app.ProgressDialog;

import se.evvitor.sttmobile.R;
import se.evvitor.sttmobile.activity.FindlockActivity;
import se.jalrizo.mobile.lock.Lock;

public final class UpgradeCheckCallback implements LockOperationCallback {

	final FindlockActivity activity;
	final ProgressDialog progressDialog;
	final Lock lock;

	public UpgradeCheckCallback(FindlockActivity activity,
			ProgressDialog progressDialog, Lock lock) {
		this.activity = activity;
		this.progressDialog = progressDialog;
		this.lock = lock;
	}

	private void showUpgradeDialog() {
		AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.setTitle(activity.getText(R.string.menu_upgrade));
		alertDialog.setMessage(activity.getText(R.string.recommend_upgrade));
		alertDialog.setButton(activity.getText(R.string.button_label_OK),
				new RecommendedUpgradeClickListener(this));
		alertDialog.show();
	}

	@Override
	public final void onSuccess(Lock lock) {
		if (activity.vibrator != null) {
			activity.vibrator.vibrate(600L);
		}
		activity.runOnUiThread(new UpgradeCheckRunnable(this, lock));
	}

	@Override
	public final void onFailure(Lock lock, int errorCode) {
		FindlockActivity.setSelectedLock(activity, lock);
		activity.runOnUiThread(new ShowRecommendedUpgradeRunnable(this));

	}

}

/*
 * Task run on the UI thread after a failed lock check. It dismisses the callback's progress dialog
 * and shows an OK alert recommending an upgrade, whose button is handled by
 * RecommendedUpgradeClickListener.
 */
package unnamed;

import android.app.AlertDialog;

import se.evvitor.sttmobile.R;

final class ShowRecommendedUpgradeRunnable implements Runnable {
	private final UpgradeCheckCallback owner;

	ShowRecommendedUpgradeRunnable(UpgradeCheckCallback owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// If the progress dialog has already gone, nothing is shown.
		if (owner.progressDialog.isShowing()) {
			try {
				owner.progressDialog.dismiss();
				AlertDialog alertDialog = new AlertDialog.Builder(owner.activity)
				.create();
				alertDialog.setTitle(owner.activity.getText(R.string.menu_upgrade));
				alertDialog.setMessage(owner.activity
						.getText(R.string.recommend_upgrade));
				alertDialog.setButton(owner.activity.getText(R.string.button_label_OK),
						new RecommendedUpgradeClickListener(owner));
				alertDialog.show();
			
			} catch (Exception e) {
			}
		}
	}
}

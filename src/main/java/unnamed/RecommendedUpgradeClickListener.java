/*
 * OK handler of the recommended-upgrade alert. It checks the checking callback's lock again and
 * shows activity dialog 1 only if an upgrade is still recommended.
 */
package unnamed;

import android.content.DialogInterface;

final class RecommendedUpgradeClickListener implements
		DialogInterface.OnClickListener {
	private final UpgradeCheckCallback owner;

	RecommendedUpgradeClickListener(UpgradeCheckCallback owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(DialogInterface dialog, int id) {
		if (owner.lock.isUpgradeRecommended()) {
			owner.activity.showDialog(1);
		}
	}
}

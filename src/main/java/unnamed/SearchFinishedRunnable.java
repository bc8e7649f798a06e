/*
 * Runs on the UI thread after a visit lock search: it dismisses the progress dialog, swallowing
 * any exception, then starts the current lock if one was found and its address is longer than 8
 * characters.
 */
package unnamed;

import se.evvitor.sttmobile.activity.VisitActivity;

final class SearchFinishedRunnable implements Runnable
{
	private VisitSearchCallback owner;

	SearchFinishedRunnable(VisitSearchCallback owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run() {
		try {
			this.owner.progressDialog.dismiss();
		} catch (Exception e) {
		}

		if (VisitActivity.getCurrentLock(this.owner.activity) != null) {
			MessageLog.log("loxk is : " + VisitActivity.getCurrentLock(this.owner.activity).lockAddress);

			if (VisitActivity.getCurrentLock(this.owner.activity).lockAddress.length() > 8)
				VisitActivity.startLock(this.owner.activity, false, VisitActivity.getCurrentLock(this.owner.activity));
		}
	}
}

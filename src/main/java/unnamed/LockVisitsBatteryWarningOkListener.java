package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.LockVisitsActivity;

public final class LockVisitsBatteryWarningOkListener implements DialogInterface.OnClickListener {

	private LockVisitsActivity activity;

	public LockVisitsBatteryWarningOkListener(LockVisitsActivity activity) {
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}
}

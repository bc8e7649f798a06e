package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.LockVisitsActivity;

public final class LockVisitsCancelListener2 implements DialogInterface.OnClickListener {

	private LockVisitsActivity activity;

	public LockVisitsCancelListener2(LockVisitsActivity activity) {
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}
}

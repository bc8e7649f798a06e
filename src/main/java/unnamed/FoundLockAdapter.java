package unnamed;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.Vector;

import se.evvitor.sttmobile.activity.UppgradeActivity;

/**
 * Shows UppgradeActivity's found locks, one row per FoundLock, with the row text from
 * FoundLock.toString.
 */
public final class FoundLockAdapter extends ArrayAdapter {
	private UppgradeActivity activity;

	public FoundLockAdapter(Context context, UppgradeActivity activity, int layout, Vector foundLocks) {
		super(context, layout, foundLocks);
		this.activity = activity;
	}
}

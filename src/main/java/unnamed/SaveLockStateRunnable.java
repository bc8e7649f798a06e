/*
 * Writes SessionManager.connectionEnabled under isLocked in the private logginfile preferences,
 * committing synchronously on the thread that runs it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import se.evvitor.sttmobile.ApplicationState;

final class SaveLockStateRunnable implements Runnable {
	SaveLockStateRunnable() {
	}

	@Override
	public final void run() {
		SharedPreferences.Editor ed = ApplicationState.getContext().getSharedPreferences("logginfile", Context.MODE_PRIVATE).edit();
		ed.putBoolean("isLocked", SessionManager.connectionEnabled);
		ed.commit();
	}
}

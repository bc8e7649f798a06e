/*
 * Runnable that shows a long toast saying visit verification by shell is not possible, then
 * dismisses the holder's dialog. Because it touches UI, it has to run on the main thread.
 */
package unnamed;

import android.widget.Toast;

import se.evvitor.sttmobile.R;

final class ShowToastRunnable implements Runnable {

	private DialogActivityHolder holder;

	ShowToastRunnable(DialogActivityHolder argHolder)
	{
		holder = argHolder;
	}

	public final void run() {
		Toast.makeText(holder.activity.getApplicationContext(), holder.activity.getString(R.string.visit_verification_by_shell_not_possible), Toast.LENGTH_LONG).show();
		holder.dialog.dismiss();
	}
}

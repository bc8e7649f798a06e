/*
 * UI-thread runnable that shows a long toast with the tks_desc text, then returns the relay panel
 * to the empty state.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.widget.Toast;

final class ShowAckToast implements Runnable {
	private RelayAckRequest request;

	ShowAckToast(RelayAckRequest relayackrequest) {
		request = relayackrequest;
	}

	public final void run() {
		Toast.makeText(request.owner.activity.getApplicationContext(),
				R.string.tks_desc, Toast.LENGTH_LONG).show();
		request.owner.showState(2);
	}
}

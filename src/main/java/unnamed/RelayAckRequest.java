/*
 * Registration message whose acknowledgement writes a debug log line and posts ShowAckToast to the
 * owner's UI thread, which shows a toast and then the empty state.
 */
package unnamed;

import android.util.Log;

import se.evvitor.sttmobile.data.RegistrationMessage;

final class RelayAckRequest extends RegistrationEventMessage {
	final RelayPlaybackController owner;

	RelayAckRequest(
			RelayPlaybackController relayplaybackcontroller,
			RegistrationMessage registrationmessage) {
		super(registrationmessage);
		owner = relayplaybackcontroller;
	}

	@Override
	public final void onAck() {
		Log.d("RELAY_PLAYBACK", "Relay acked to server!");
		owner.activity.runOnUiThread(new ShowAckToast(this));
	}
}

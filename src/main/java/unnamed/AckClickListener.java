/*
 * Dialog button handler that, on click, builds a CUSTOMER_RELAY_ACK registration message from the
 * owning controller's session and sends it through the shared connection client; RelayAckRequest
 * handles the acknowledgement.
 */
package unnamed;

import android.content.DialogInterface;

import java.util.Date;

import se.evvitor.sttmobile.data.RegistrationMessage;

final class AckClickListener implements DialogInterface.OnClickListener {

	public final void onClick(DialogInterface dialoginterface, int i) {
		DualConnectionManager connectionManager = SessionManager
				.getDm80Client();
		RegistrationMessage registrationmessage = RelayMessages
				.createRelayMessage(owner.app, "CUSTOMER_RELAY_ACK");
		// The acknowledgement carries the time of the click.
		registrationmessage.visitStartTime = new Date();
		connectionManager.sendMessage(new RelayAckRequest(owner,
				registrationmessage));
	}

	private RelayPlaybackController owner;

	AckClickListener(RelayPlaybackController relayplaybackcontroller) {
		owner = relayplaybackcontroller;
	}
}

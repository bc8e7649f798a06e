/*
 * Request item that stores its response as the owner's latest relay record, then posts an
 * UpdateRelayView to the activity's UI thread to refresh the panel.
 */
package unnamed;

final class LatestRelayRequest extends FirmwareRequestItem {
	final RelayPlaybackController owner;

	LatestRelayRequest(RelayPlaybackController relayplaybackcontroller,
			String message, String type, String test) {
		super(message, type, test);
		owner = relayplaybackcontroller;
	}

	@Override
	public final void onResponse(Object response) {
		owner.relay = (EventRecord) response;
		owner.activity.runOnUiThread(new UpdateRelayView(this));
	}
}

/*
 * UI-thread runnable run after a latest-relay response. A code above zero shows the relay's type
 * and yyyy-MM-dd HH:mm time in the playback state; a code of zero or less shows the empty state.
 */
package unnamed;

import java.text.SimpleDateFormat;

final class UpdateRelayView implements Runnable {
	private LatestRelayRequest request;

	UpdateRelayView(LatestRelayRequest latestrelayrequest) {
		request = latestrelayrequest;
	}

	public final void run() {
		boolean relayResult = request.owner.relay.code <= 0;
		RelayPlaybackController relayplaybackcontroller = request.owner;
		if (!relayResult) {
			SimpleDateFormat simpledateformat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm");
			request.owner.timeText.setText((new StringBuilder())
					.append(request.owner.relay.type).append(" - ")
					.append(simpledateformat.format(request.owner.relay.timestamp))
					.toString());
			relayplaybackcontroller.showState(1);
		} else {
			request.owner.showState(2);
		}
	}
}

/*
 * Handles the reply to a mark-as-read request for the message shown on a message screen. A
 * positive reply changes nothing. A negative reply or a cancel sets the message back to unread and
 * shows the same short error toast.
 */
package unnamed;

import android.widget.Toast;

import se.evvitor.sttmobile.activity.TesMessageActivity;

public final class MarkAsReadCallback extends AcknowledgeCallback {

	private TesMessageActivity activity;

	public MarkAsReadCallback(final TesMessageActivity activity,
			final String messageId, final String teamId) {
		super(messageId, teamId);
		this.activity = activity;
	}

	@Override
	public final void onAck() {
	}

	@Override
	public final void onCancel() {
		// Cancel and nack take identical steps, so either outcome leaves the message's isRead flag
		// false.
		TesMessageActivity.getMessage(this.activity).isRead = false;
		Toast.makeText(this.activity, "Kunde inte markera som l\u00e4st.", Toast.LENGTH_SHORT).show();
	}

	@Override
	public final void onNack() {
		TesMessageActivity.getMessage(this.activity).isRead = false;
		Toast.makeText(this.activity, "Kunde inte markera som l\u00e4st.", Toast.LENGTH_SHORT).show();
	}
}

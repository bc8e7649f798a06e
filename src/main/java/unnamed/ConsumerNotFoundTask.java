/*
 * Runs when a tag search finds no consumer. It writes a failure text into the search screen's
 * title view, logs the searched rfid query and shows an empty result list.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import java.util.Vector;

final class ConsumerNotFoundTask implements Runnable {
	private TagSearchTask owner;

	ConsumerNotFoundTask(final TagSearchTask owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		this.owner.showMessage(R.id.title,
				this.owner.activity.getText(R.string.failed_to_find_consumers));
		MessageLog.log("Couldn't find a consumer with rfid address: " + this.owner.activity.searchQuery);
		// A fresh empty Vector replaces the old results, so this redraw and any later redraw from
		// results show nothing.
		this.owner.activity.results = new Vector();
		this.owner.activity.showResults(this.owner.activity.results);
	}
}

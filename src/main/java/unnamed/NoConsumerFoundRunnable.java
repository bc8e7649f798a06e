/*
 * Runs on the UI thread when no consumer matches a scanned tag: it sets the title to a failure
 * text plus the search query, logs the query, and shows an empty result list.
 */
package unnamed;

import java.util.Vector;
import se.evvitor.sttmobile.R;

final class NoConsumerFoundRunnable implements Runnable {
    private TagSearchTask parent;

    NoConsumerFoundRunnable(TagSearchTask tagSearchTask) {
        this.parent = tagSearchTask;
    }

    public final void run() {
        this.parent.showMessage(R.id.title, this.parent.activity.getText(R.string.failed_to_find_consumers) + " " + this.parent.activity.searchQuery);
        MessageLog.log("Couldn't find a consumer with rfid address: " + this.parent.activity.searchQuery);
        // Replacing results with a new empty Vector removes any earlier matches from the shown
        // list.
        this.parent.activity.results = new Vector();
        this.parent.activity.showResults(this.parent.activity.results);
    }
}

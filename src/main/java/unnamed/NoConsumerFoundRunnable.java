package unnamed;

import java.util.Vector;

final class NoConsumerFoundRunnable implements Runnable {
    private TagSearchTask parent;

    NoConsumerFoundRunnable(TagSearchTask tagSearchTask) {
        this.parent = tagSearchTask;
    }

    public final void run() {
        this.parent.showMessage(2131427413, this.parent.activity.getText(2131165510) + " " + this.parent.activity.searchQuery);
        MessageLog.log("Couldn't find a consumer with rfid address: " + this.parent.activity.searchQuery);
        this.parent.activity.results = new Vector();
        this.parent.activity.showResults(this.parent.activity.results);
    }
}

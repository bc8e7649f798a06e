/*
 * Hands LoadNotesTask's list, kept in activity.listItems, to the activity's note display on the UI
 * thread.
 */
package unnamed;

import se.evvitor.sttmobile.activity.VisitActivity;

final class ShowNotesRunnable implements Runnable {

    private LoadNotesTask task;

    ShowNotesRunnable(LoadNotesTask loadNotesTask) {
        this.task = loadNotesTask;
    }

    @Override
    public void run() {
        VisitActivity.setNoteItems(task.activity, task.activity.listItems);
    }
}

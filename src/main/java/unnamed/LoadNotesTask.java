/*
 * Calls noteStore.padLeft with the consumer's serverId, turns the returned cursor into
 * activity.listItems and posts ShowNotesRunnable only when that list is non-empty.
 */
package unnamed;

import android.database.Cursor;

import se.evvitor.sttmobile.activity.VisitActivity;

/**
 * Loads the stored notes of the visit's consumer from the local database.
 */
public final class LoadNotesTask implements Runnable {

    final VisitActivity activity;

    private NoteInfoStorage noteStore;

    public LoadNotesTask(VisitActivity activity, NoteInfoStorage noteStore) {
        this.activity = activity;
        this.noteStore = noteStore;
    }

    @Override
    public void run() {
        // Any exception, such as a missing visit or consumer, ends the task silently; listItems
        // stays as before if it happens before assignment.
        try {
            final Cursor notes = noteStore.padLeft(VisitActivity.getVisit(activity)
                    .consumer.serverId);
            this.activity.listItems = NoteInfoStorage.toNoteInfoList(notes);
            if (activity.listItems != null && activity.listItems.size() > 0) {
                activity.runOnUiThread(new ShowNotesRunnable(this));
            }
        } catch (Exception e) {
        }
    }
}

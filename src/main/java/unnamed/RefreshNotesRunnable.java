/*
 * Passes the note list just received to the activity's note display; NoteSaveListener posts it to
 * the UI thread after storing the notes.
 */
package unnamed;

import java.util.Vector;

import se.evvitor.sttmobile.activity.VisitActivity;

final class RefreshNotesRunnable implements Runnable {

    private NoteSaveListener listener;

    private Vector notes;

    RefreshNotesRunnable(NoteSaveListener noteSaveListener, Vector noteInfoList) {
        this.listener = noteSaveListener;
        this.notes = noteInfoList;
    }

    public void run() {
        VisitActivity.setNoteItems(listener.activity, notes);
    }
}

/*
 * Handles the result of a TeamListListener load whose items are NoteInfo notes for the visit's
 * consumer. A non-empty result deletes the consumer's stored notes, inserts the new ones and posts
 * the list to the activity's note display; every onTeamsLoaded call then hides the progress bar.
 * onFailure hides it and shows dialog 15 instead.
 */
package unnamed;

import android.widget.ProgressBar;

import java.io.IOException;
import java.util.Vector;

import se.evvitor.sttmobile.activity.VisitActivity;
import se.evvitor.sttmobile.data.NoteInfo;

public final class NoteSaveListener implements TeamListListener {

    final VisitActivity activity;

    final ProgressBar progressBar;

    public NoteSaveListener(VisitActivity activity, ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    @Override
    public void onTeamsLoaded(final Vector noteInfoList) {
        // A null or empty result leaves both the stored notes and the displayed list untouched.
        if (noteInfoList != null && noteInfoList.size() > 0) {
            final NoteInfoStorage noteStorage = new NoteInfoStorage(activity);
            noteStorage.deleteByServerId(VisitActivity.getVisit(activity).consumer.serverId);
            // A note whose insert throws IOException is logged and skipped; later notes are still
            // inserted.
            for (int i = 0; i < noteInfoList.size(); i++) {
                try {
                    noteStorage.insertNoteInfo((NoteInfo) noteInfoList.get(i),
                            VisitActivity.getVisit(activity).consumer.serverId);
                } catch (final IOException e) {
                    MessageLog.log("insert note IOException");
                }
            }
            activity.runOnUiThread(new RefreshNotesRunnable(this, noteInfoList));
        }

        /*
         * Hide the progress bar.
         */
        activity.runOnUiThread(new HideProgressRunnable(this));
    }

    @Override
    public void onFailure() {
        activity.runOnUiThread(new HideProgressShowDialogRunnable(this));
    }
}

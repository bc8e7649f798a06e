/*
 * Without a network connection it only shows dialog 14. With one, it loads stored notes when the
 * visit, its consumer and a non-empty serverId are all present, and then always asks the note list
 * controller for the latest entries. NoteTabChangeListener calls onClick directly, and the view
 * argument is ignored.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;

import se.evvitor.sttmobile.activity.VisitActivity;

/**
 * Loads the notes of the visit's consumer when the network is connected,
 * otherwise shows a dialog.
 */
public final class StartVisitClickListener implements View.OnClickListener {

    private VisitActivity activity;

    private StartVisitClickListener(VisitActivity activity) {
        this.activity = activity;
    }

    public StartVisitClickListener(VisitActivity activity, byte unused) {
        this(activity);
    }

    public void onClick(View arg0) {
        // Verify network status
        if (!activity.getApp().isNetworkConnected()) {
            activity.showDialog(14);
        } else {
            if (VisitActivity.getVisit(activity) != null
                    && VisitActivity.getVisit(activity).consumer != null
                    && !TextUtils.isEmpty(VisitActivity.getVisit(activity).consumer
                            .serverId)) {
                VisitActivity.loadStoredNotes(activity, VisitActivity.getVisit(activity).consumer
                        .serverId);
            }
            VisitActivity.getNoteListController(activity).loadLatest();
        }
    }
}

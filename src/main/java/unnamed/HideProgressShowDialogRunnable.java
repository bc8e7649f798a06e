/*
 * Run when NoteSaveListener's load fails: hides its progress bar, then shows the activity's dialog
 * with id 15.
 */
package unnamed;

import android.widget.ProgressBar;

final class HideProgressShowDialogRunnable implements Runnable {

    private NoteSaveListener listener;

    HideProgressShowDialogRunnable(NoteSaveListener noteSaveListener) {
        this.listener = noteSaveListener;
    }

    @Override
    public void run() {
        listener.progressBar.setVisibility(ProgressBar.GONE);
        listener.activity.showDialog(15);
    }
}

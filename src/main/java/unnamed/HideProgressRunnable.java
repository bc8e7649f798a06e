/*
 * Hides NoteSaveListener's progress bar with GONE, so it also stops taking layout space; posted
 * via runOnUiThread.
 */
package unnamed;

import android.widget.ProgressBar;

final class HideProgressRunnable implements Runnable {

    private NoteSaveListener listener;

    HideProgressRunnable(NoteSaveListener noteSaveListener) {
        this.listener = noteSaveListener;
    }

    @Override
    public void run() {
        listener.progressBar.setVisibility(ProgressBar.GONE);
    }
}

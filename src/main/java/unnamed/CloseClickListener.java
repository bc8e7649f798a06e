/*
 * Click handler that clears the application's active-visit flag, then finishes the NFC tag viewer
 * it was created with.
 */
package unnamed;

import android.view.View;

import se.evvitor.sttmobile.activity.NfcTagViewer;

public final class CloseClickListener implements View.OnClickListener {
    private NfcTagViewer viewer;

    public CloseClickListener(NfcTagViewer nfcTagViewer) {
        this.viewer = nfcTagViewer;
    }

    @Override
    public final void onClick(View view) {
        this.viewer.getApp().hasActiveVisit = false;
        this.viewer.finish();
    }
}

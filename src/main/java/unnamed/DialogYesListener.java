package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.HomeActivity;

/**
 * Accepts the application update: the new version is downloaded.
 */
public final class DialogYesListener implements DialogInterface.OnClickListener {
    private HomeActivity activity;

    public DialogYesListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        HomeActivity.startDownload(this.activity);
    }
}

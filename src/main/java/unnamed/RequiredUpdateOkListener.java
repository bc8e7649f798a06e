package unnamed;

import android.content.DialogInterface;

import se.evvitor.sttmobile.activity.HomeActivity;

/**
 * Accepts the application update: the new version is downloaded.
 */
public final class RequiredUpdateOkListener implements DialogInterface.OnClickListener {
    private HomeActivity activity;

    public RequiredUpdateOkListener(HomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        HomeActivity.startDownload(this.activity);
    }
}

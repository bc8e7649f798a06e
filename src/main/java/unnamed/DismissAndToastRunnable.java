/*
 * Runs on the UI thread after UnlockCallbackRelay reports a successful unlock. It closes the
 * parent's progress dialog and shows a long success toast through the application context.
 */
package unnamed;

import se.evvitor.sttmobile.R;

import android.widget.Toast;

final class DismissAndToastRunnable implements Runnable
{

    private UnlockCallbackRelay callback;

    DismissAndToastRunnable(UnlockCallbackRelay callback)
    {
        this.callback = callback;
    }

    @Override
    public void run()
    {
        callback.parent.progressDialog.dismiss();
        Toast.makeText(callback.parent.activity.getApplicationContext(), R.string.UnlockSuccess, Toast.LENGTH_LONG).show();
    }
}

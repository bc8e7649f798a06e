/*
 * Logs out from the home screen. onPreExecute shows dialog 12. The background step calls
 * HomeActivity.removeData off the UI thread. onPostExecute then dismisses the dialog, starts
 * LoginActivity in a new task and finishes the home activity. The background result is always 1,
 * and onPostExecute does not read it.
 */
package unnamed;

import android.content.Intent;
import android.os.AsyncTask;

import se.evvitor.sttmobile.activity.HomeActivity;
import se.evvitor.sttmobile.activity.LoginActivity;

public final class LogoutTask extends AsyncTask
{

    private HomeActivity activity;

    private LogoutTask(HomeActivity homeactivity)
    {
        super();
        activity = homeactivity;
    }

    public LogoutTask(HomeActivity homeactivity, byte byte0)
    {
        this(homeactivity);
    }

    protected final Object doInBackground(Object aobj[])
    {
        return Integer.valueOf(clearSession().intValue());
    }

    protected final void onPostExecute(Object obj)
    {
        goToLogin();
    }

    protected final void onPreExecute()
    {
        super.onPreExecute();
        activity.showDialog(12);
    }

    private Integer clearSession()
    {
        HomeActivity.removeData(activity);
        return Integer.valueOf(1);
    }

    private void goToLogin()
    {
        // The dialog is dismissed before the activity finishes, since it belongs to that activity.
        activity.dismissDialog(12);
        activity.startActivity((new Intent(activity, LoginActivity.class)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        activity.finish();
    }
}
